package ng.jiji.bl_entities.fields;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of a field's fixed choices (such as the price periods): {"id", "title"}.
 */
public class FieldChoice {

    private final int id;
    private final String title;

    public FieldChoice(JSONObject json) {
        id = json.optInt("id", 0);
        title = json.isNull("title") ? null : json.optString("title");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).putOpt("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
