/*
 * Reads from a JSON object the id of an unchanged advert and a message about it.
 */
package ng.jiji.app.pages.profile_new.profile_ads;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

class UnchangedInfo {

    static final class Param {
        static final String UNCHANGED_ADVERT_ID = "unchanged_id";
        static final String UNCHANGED = "unchanged";
    }

    int unchangedId = -1;
    String unchangedMsg;

    UnchangedInfo(JSONObject json) {
        // A missing key gives 0, so the -1 default above never survives construction.
        unchangedId = json.optInt(Param.UNCHANGED_ADVERT_ID, 0);
        unchangedMsg = JSON.optString(json, Param.UNCHANGED, "");
    }
}
