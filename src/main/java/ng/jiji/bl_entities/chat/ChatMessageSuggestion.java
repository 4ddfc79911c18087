/*
 * Holds one suggested chat message read from a JSON object: a label, a template, a type string and
 * a "fields" object. Values for those fields are attached later through setFieldValues and kept
 * apart from the parsed fields. Type.MAKE_AN_OFFER holds one known type string.
 */
package ng.jiji.bl_entities.chat;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class ChatMessageSuggestion {

    static final class Params {
        static final String LABEL = "label";
        static final String TEMPLATE = "template";
        static final String TYPE = "type";
        static final String FIELDS = "fields";
    }

    public static class Type {
        public static final String MAKE_AN_OFFER = "make_an_offer";
    }

    private String label;
    private String template;
    private String type;
    private JSONObject fields;
    /**
     * Set only through setFieldValues and never from the constructor's JSON, so it is null until
     * then.
     */
    private JSONObject values;

    /**
     * A null json returns at once and leaves every field null; optJSONObject gives null when
     * "fields" is absent or is not an object.
     */
    public ChatMessageSuggestion(JSONObject json) {
        if (json == null) {
            return;
        }
        label = JSON.optString(json, Params.LABEL);
        template = JSON.optString(json, Params.TEMPLATE);
        type = JSON.optString(json, Params.TYPE);
        fields = json.optJSONObject(Params.FIELDS);
    }

    public String getLabel() {
        return label;
    }

    public String getTemplate() {
        return template;
    }

    public String getType() {
        return type;
    }

    public JSONObject getFields() {
        return fields;
    }

    public void setFieldValues(JSONObject json) {
        values = json;
    }

    public JSONObject getValues() {
        return values;
    }
}
