/*
 * Holds one user who added an advert to favorites: name, chat link, avatar link and whether a chat
 * with them already exists. It is read from a server JSON object and can be written back to JSON,
 * so a loaded list can be stored in a page request and rebuilt later.
 */
package ng.jiji.app.pages.profile.ad_followers;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

class AdvertFollowerInfo {

    private String userName;
    private String chatUrl;
    private boolean chatExists;
    private String avatarUrl;

    AdvertFollowerInfo(JSONObject json) {
        this.userName = JSON.optString(json, "user_name");
        this.chatUrl = JSON.optString(json, "chat_url");
        // A missing or non-boolean "chat_exists" is read as false.
        this.chatExists = json.optBoolean("chat_exists", false);
        this.avatarUrl = JSON.optString(json, "avatar_url");
    }

    JSONObject asJSON() {
        JSONObject json = new JSONObject();
        try {
            // putOpt writes nothing when the value is null, so null fields are left out of the
            // output.
            json.putOpt("user_name", userName);
            json.putOpt("chat_url", chatUrl);
            json.putOpt("avatar_url", avatarUrl);
            // The flag is a primitive, so it is always written.
            json.put("chat_exists", chatExists);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    String getAvatarUrl() {
        return avatarUrl;
    }

    String getUserName() {
        return userName;
    }

    String getChatUrl() {
        return chatUrl;
    }

    boolean chatExists() {
        return chatExists;
    }
}
