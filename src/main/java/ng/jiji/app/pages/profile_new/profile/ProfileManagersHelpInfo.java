/*
 * Managers-help state parsed from JSON. Missing keys default to help being requestable, no request
 * made, and a previous request time of 0. Only the requested flag can change afterwards, through
 * setHelpRequested. toJSON writes all three back under the same keys the constructor reads.
 */
package ng.jiji.app.pages.profile_new.profile;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileManagersHelpInfo {

    private final boolean canRequestHelp;
    private boolean isHelpRequested;
    private final long prevRequestTime;

    ProfileManagersHelpInfo(JSONObject json) {
        canRequestHelp = json.optBoolean("can_request_help", true);
        isHelpRequested = json.optBoolean("is_help_requested", false);
        prevRequestTime = json.optLong("prev_request_time", 0);
    }

    boolean canRequestHelp() {
        return canRequestHelp;
    }

    boolean isHelpRequested() {
        return isHelpRequested;
    }

    public void setHelpRequested(boolean helpRequested) {
        isHelpRequested = helpRequested;
    }

    long getPrevRequestTime() {
        return prevRequestTime;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject()
            .put("can_request_help", canRequestHelp)
            .put("is_help_requested", isHelpRequested)
            .put("prev_request_time", prevRequestTime);
    }
}
