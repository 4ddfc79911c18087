/*
 * Holds one profile alert parsed from JSON and exposes it through getters only. toJSON writes it
 * back using the same keys, so the alert can be parsed again from that output.
 */
package ng.jiji.app.pages.profile_new.profile;

import ng.jiji.utils.json.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAlert {

    private long id;
    private boolean canClose;
    private boolean logClose;
    private String title;
    private ProfileAlertType type;
    private String content;
    private String destUrl;

    ProfileAlert(JSONObject json) {
        // can_close and log_close default to true when missing, unlike the false that optBoolean
        // gives without a default.
        this.canClose = json.optBoolean("can_close", true);
        this.content = JSON.optString(json, "content");
        this.destUrl = JSON.optString(json, "dest_url");
        // An empty dest_url is turned into null, so callers need only a null check to know whether
        // the alert links anywhere.
        if (this.destUrl != null && this.destUrl.isEmpty()) {
            this.destUrl = null;
        }
        this.id = json.optLong("id");
        this.logClose = json.optBoolean("log_close", true);
        this.title = JSON.optString(json, "title");
        // A missing or unknown type falls back to WARNING, so type is never null; toJSON relies on
        // this when it calls getSlug.
        this.type = ProfileAlertType.fromSlug(JSON.optString(json, "type"), ProfileAlertType.WARNING);
    }

    public long getId() {
        return id;
    }

    public boolean isCanClose() {
        return canClose;
    }

    public boolean isLogClose() {
        return logClose;
    }

    public String getTitle() {
        return title;
    }

    public ProfileAlertType getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getDestUrl() {
        return destUrl;
    }

    /**
     * putOpt leaves out null text fields, so a missing title, content or destination is absent
     * again when re-parsed, and an empty dest_url that was turned into null is dropped too.
     */
    JSONObject toJSON() throws JSONException {
        return new JSONObject()
                .put("id", id)
                .put("can_close", canClose)
                .put("log_close", logClose)
                .put("type", type.getSlug())
                .putOpt("title", title)
                .putOpt("content", content)
                .putOpt("dest_url", destUrl);
    }

}
