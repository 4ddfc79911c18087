package ng.jiji.bl_entities.profile;

import org.json.JSONObject;

/**
 * Why the user's action is blocked: {"type", "reason", "title"}. Type "redirect" sends the user
 * to the blocked page (and its documents form, with the reason); any other type is an action
 * this app does not know.
 */
public class BlockedInfo {

    private static final String TYPE_REDIRECT = "redirect";

    private final String type;
    private final String reason;
    private final String title;

    public BlockedInfo(JSONObject json) {
        type = optString(json, "type");
        reason = optString(json, "reason");
        title = optString(json, "title");
    }

    private static String optString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    public boolean isRedirectRequired() {
        return TYPE_REDIRECT.equals(type);
    }

    public boolean isUnknownActionRequired() {
        return type != null && !type.isEmpty() && !isRedirectRequired();
    }

    public String getReason() {
        return reason;
    }

    public String getTitle() {
        return title;
    }
}
