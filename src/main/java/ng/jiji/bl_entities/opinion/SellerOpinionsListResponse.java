package ng.jiji.bl_entities.opinion;

import org.json.JSONObject;

/**
 * A seller's opinions page, with the rating stats, the seller's info and the id of the opinion
 * the user left (0: none).
 */
public class SellerOpinionsListResponse extends OpinionsListResponse {

    private int myOpinionId;
    private JSONObject stats;
    private JSONObject userInfo;

    public int getMyOpinionId() {
        return myOpinionId;
    }

    public void setMyOpinionId(int myOpinionId) {
        this.myOpinionId = myOpinionId;
    }

    public JSONObject getStats() {
        return stats;
    }

    public void setStats(JSONObject stats) {
        this.stats = stats;
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }
}
