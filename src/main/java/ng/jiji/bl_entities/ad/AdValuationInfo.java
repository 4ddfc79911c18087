package ng.jiji.bl_entities.ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The market price estimate of an advert: {"label": verdict, "value": the price range text,
 * "url": deep link to the compared adverts}.
 */
public class AdValuationInfo {

    private final String label;
    private final String value;
    private final String url;

    AdValuationInfo(JSONObject json) {
        label = json.isNull("label") ? null : json.optString("label");
        value = json.isNull("value") ? null : json.optString("value");
        url = json.isNull("url") ? null : json.optString("url");
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getUrl() {
        return url;
    }

    JSONObject toJSON() throws JSONException {
        return new JSONObject().putOpt("label", label).putOpt("value", value).putOpt("url", url);
    }
}
