/*
 * Holds follower and following counts read from JSON, where a missing or non-numeric key becomes
 * 0. toJSON writes them back under the same keys, so the output can be passed to the constructor
 * again.
 */
package ng.jiji.app.pages.profile_new.profile;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileFollowersInfo {
    private final int followersCount;
    private final int followingCount;

    ProfileFollowersInfo(JSONObject json) {
        followersCount = json.optInt("followers_count", 0);
        followingCount = json.optInt("following_count", 0);
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject()
            .put("followers_count", followersCount)
            .put("following_count", followingCount);
    }
}
