package ng.jiji.bl_entities.ad;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The price history of an advert: {"result": [{"date", "label", "value"}, ...]}, oldest first.
 * A missing array gives an empty history; entries that are not objects are skipped.
 */
public class AdPriceHistoryData {

    private final List<AdDatePrice> info = new ArrayList<>();

    public AdPriceHistoryData(JSONObject json) {
        JSONArray array = json.optJSONArray("result");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject point = array.optJSONObject(i);
                if (point != null) {
                    info.add(new AdDatePrice(point));
                }
            }
        }
    }

    public List<AdDatePrice> getInfo() {
        return info;
    }
}
