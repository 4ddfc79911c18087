/*
 * Holds the count of new potential clients, read as 0 when the key is absent, and writes it back
 * under the same key so toJSON round-trips the constructor.
 */
package ng.jiji.app.pages.profile_new.profile;

import org.json.JSONException;
import org.json.JSONObject;

class PotentialClientsInfo {

    private final int newCount;

    PotentialClientsInfo(JSONObject json) {
        newCount = json.optInt("potential_clients_new_count");
    }

    public int getNewCount() {
        return newCount;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject()
                .put("potential_clients_new_count", newCount);
    }

}
