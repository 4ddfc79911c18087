package ng.jiji.bl_entities.opinion.advert_cv;

import org.json.JSONObject;

/**
 * An advert (or CV) the user dealt with and may leave an opinion on: its id, the seller's id,
 * title and image.
 */
public class AdvertCVOpinion {

    private final int advertId;
    private final int userId;
    private final String title;
    private final String imgUrl;

    AdvertCVOpinion(JSONObject json) {
        advertId = json.optInt("advert_id", 0);
        userId = json.optInt("user_id", 0);
        title = json.isNull("title") ? null : json.optString("title");
        imgUrl = json.isNull("img_url") ? null : json.optString("img_url");
    }

    public int getAdvertId() {
        return advertId;
    }

    public int getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
