/*
 * Follower and following counts read from a JSON object and written back under the same keys, so
 * the constructor can read toJSON's output again.
 */
package ng.jiji.app.pages.profile.profile;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileFollowersInfo {

    // Number of followers to the user
    private final int followersCount;
    // Number of users the user follows to
    private final int followingCount;

    ProfileFollowersInfo(JSONObject jsonObject) {
        // followers
        followersCount = jsonObject.optInt("followers_count", 0);
        // following
        followingCount = jsonObject.optInt("following_count", 0);
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("followers_count", followersCount);
        object.put("following_count", followingCount);
        return object;
    }

}
