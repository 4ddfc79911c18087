package ng.jiji.app.pages.seller;

import java.util.Iterator;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * The seller shown at the top of the seller page, read from the profile JSON that opened the
 * page or that the seller ads answer carries ("seller_info").
 */
class SellerProfileInfo {

    private final int userId;
    private final JSONObject json;

    SellerProfileInfo(int userId, JSONObject json) {
        this.userId = userId;
        this.json = json == null ? new JSONObject() : json;
    }

    int getUserId() {
        return userId;
    }

    String getUserName() {
        String name = JSON.optString(json, "user_name");
        return name != null ? name : JSON.optString(json, "name");
    }

    String getAvatarUrl() {
        return JSON.optString(json, "avatar_url");
    }

    String getPhone() {
        return JSON.optString(json, "phone");
    }

    String getLastSeen() {
        return JSON.optString(json, "last_seen");
    }

    String getRegistered() {
        return JSON.optString(json, "registered");
    }

    String getWebSiteLink() {
        return JSON.optString(json, "web_site");
    }

    int getAdsCount() {
        return json.optInt("adverts_count", 0);
    }

    int getFollowersCount() {
        return json.optInt("followers", 0);
    }

    int getFollowingsCount() {
        return json.optInt("followings", 0);
    }

    boolean isFollowed() {
        return json.optBoolean("is_following", false);
    }

    void addFollowersCount(int delta) {
        try {
            json.put("followers", Math.max(0, getFollowersCount() + delta));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setIsFollowed(boolean followed) {
        try {
            json.put("is_following", followed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Newer fields win: the given profile's fields are copied over this one's.
     */
    void update(SellerProfileInfo newer) {
        copy(newer.json, json);
    }

    void saveToJSON(JSONObject out) {
        copy(json, out);
    }

    private static void copy(JSONObject from, JSONObject to) {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                to.put(key, from.opt(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
