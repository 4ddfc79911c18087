/*
 * Carries no data: the constructor reads nothing from its JSON, and toJSON returns an empty
 * object.
 */
package ng.jiji.app.pages.profile_new.profile;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileViewStatsInfo {
    ProfileViewStatsInfo(JSONObject json) {

    }

    JSONObject toJSON() throws JSONException {
        return new JSONObject();
    }
}
