/*
 * Holds the short user block of a profile response, read from and written to the keys user_id,
 * first_name, last_name and user_avatar_url. ProfileModel compares its names and avatar with the
 * stored profile to decide whether to save.
 */
package ng.jiji.app.pages.profile_new.profile;

import ng.jiji.utils.json.JSON;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileUserInfo {
    private final String firstName, lastName, avatarUrl;
    private long userId;

    ProfileUserInfo(JSONObject json) {
        // A missing user_id gives 0.
        this.userId = json.optLong("user_id", 0);
        this.firstName = JSON.optString(json, "first_name");
        this.lastName = JSON.optString(json, "last_name");
        this.avatarUrl = JSON.optString(json, "user_avatar_url");
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public long getUserId() {
        return userId;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("user_id", this.userId);
        // putOpt skips null values, so a missing name or avatar is left out rather than written as
        // null.
        json.putOpt("first_name", this.firstName);
        json.putOpt("last_name", this.lastName);
        json.putOpt("user_avatar_url", this.avatarUrl);
        return json;
    }
}
