/*
 * Holds the managers-help state read from a JSON object. toJSON writes it back under the same
 * three keys, so the constructor can read its output again.
 */
package ng.jiji.app.pages.profile.profile;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileManagersHelpInfo {

	private final boolean canRequestHelp;
	private final boolean isHelpRequested;
	private final long prevRequestTime;

	ProfileManagersHelpInfo(JSONObject json) {
		// Missing keys mean that help can be requested, no request is pending and the previous
		// request time is 0.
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
