/*
 * Holds feedback counts per kind plus the feedback page URL parsed from JSON, and writes them back
 * under the same keys.
 */
package ng.jiji.app.pages.profile_new.profile;

import java.util.HashMap;
import java.util.Map;

import ng.jiji.utils.json.JSON;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileFeedbackInfo {

    private final Map<ProfileFeedbackKind, Integer> feedbackCounts = new HashMap<>();
    private final String feedbackUrl;

    ProfileFeedbackInfo(JSONObject json) {
        // Every kind gets an entry, 0 when its slug key is missing, so callers can read any kind
        // without a null check.
        for (ProfileFeedbackKind kind : ProfileFeedbackKind.values()) {
            feedbackCounts.put(kind, json.optInt(kind.getSlug(), 0));
        }
        feedbackUrl = JSON.optString(json, "feedback_url");
    }

    Map<ProfileFeedbackKind, Integer> getFeedbackCounts() {
        return feedbackCounts;
    }

    String getFeedbackUrl() {
        return feedbackUrl;
    }

    public JSONObject toJSON() throws JSONException {
        // putOpt omits a null URL, while every count is written, zeros included.
        final JSONObject out = new JSONObject()
                .putOpt("feedback_url", feedbackUrl);
        for (Map.Entry<ProfileFeedbackKind, Integer> entry : feedbackCounts.entrySet()) {
            out.put(entry.getKey().getSlug(), entry.getValue());
        }
        return out;
    }
}
