package ng.jiji.bl_entities.opinion.advert_cv;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.response.BaseApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {"status", "results": [advert, ...]}: the adverts waiting for the user's opinion.
 */
public class AdvertCVOpinionsResponse extends BaseApiResponse {

    private final List<AdvertCVOpinion> advertCVOpinions = new ArrayList<>();

    public AdvertCVOpinionsResponse(JSONObject json) {
        super(json);
        JSONArray array = json.optJSONArray("results");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject advert = array.optJSONObject(i);
                if (advert != null) {
                    advertCVOpinions.add(new AdvertCVOpinion(advert));
                }
            }
        }
    }

    public List<AdvertCVOpinion> getAdvertCVOpinions() {
        return advertCVOpinions;
    }
}
