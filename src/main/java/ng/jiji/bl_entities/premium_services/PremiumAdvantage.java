package ng.jiji.bl_entities.premium_services;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One advantage line of a premium package: {"text", ...}; the legacy form is the text alone.
 */
public class PremiumAdvantage {

    private final JSONObject json;

    PremiumAdvantage(JSONObject json) {
        this.json = json;
    }

    PremiumAdvantage(String text) {
        JSONObject object = new JSONObject();
        try {
            object.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.json = object;
    }

    JSONObject toJSON() {
        return json;
    }
}
