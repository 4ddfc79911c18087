/*
 * Converts contact buttons to and from JSON objects with "type" and "text" keys. parse returns
 * null for a null object or for a type that AdButtonType.Companion.parse does not map, so callers
 * must skip nulls. toJSON writes the text and the type's string, leaves out null values through
 * putOpt, and logs any failure.
 */
package ng.jiji.bl_entities.ad;

import ng.jiji.bl_entities.ad.contact_buttons.AdButton;
import ng.jiji.bl_entities.ad.contact_buttons.AdButtonType;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class AdButtonParser {

    private static class Param {
        private static final String TYPE = "type";
        private static final String TEXT = "text";
    }

    static AdButton parse(JSONObject json) {
        if (json == null) return null;
        AdButtonType type = AdButtonType.Companion.parse(JSON.optString(json, Param.TYPE));
        if (type == null) return null;
        String text = JSON.optString(json, Param.TEXT);
        return new AdButton(
                type,
                text
        );
    }

    static JSONObject toJSON(AdButton object) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt(Param.TEXT, object.getText());
            json.putOpt(Param.TYPE, object.getType().getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
