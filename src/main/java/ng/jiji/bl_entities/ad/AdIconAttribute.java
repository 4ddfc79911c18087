package ng.jiji.bl_entities.ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An attribute shown as an icon tile on the advert page: {"name", "value"}. The icon is loaded by
 * the attribute's name.
 */
public class AdIconAttribute {

    private final String name;
    private final String value;

    public AdIconAttribute(JSONObject json) {
        name = json.isNull("name") ? null : json.optString("name");
        value = json.isNull("value") ? null : json.optString("value");
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().putOpt("name", name).putOpt("value", value);
    }
}
