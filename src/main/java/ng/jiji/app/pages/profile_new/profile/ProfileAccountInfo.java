/*
 * Parses the account's confirmation state from JSON and writes it back in the same shape.
 */
package ng.jiji.app.pages.profile_new.profile;

import ng.jiji.utils.json.JSON;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileAccountInfo {

    private final boolean emailConfirmed;
    private final String unconfirmedPhone;

    ProfileAccountInfo(JSONObject json) {
        // optBoolean yields false when the key is missing, so an absent flag reads as an
        // unconfirmed email.
        this.emailConfirmed = json.optBoolean("email_confirmed");
        this.unconfirmedPhone = JSON.optString(json, "phone_need_confirm");
    }

    JSONObject toJSON() throws JSONException {
        return new JSONObject()
                .put("email_confirmed", emailConfirmed)
                .putOpt("phone_need_confirm", unconfirmedPhone);
    }

    boolean hasUnconfirmedEmail() {
        return !emailConfirmed;
    }

    String getUnconfirmedPhone() {
        return unconfirmedPhone;
    }

}
