package ng.jiji.bl_entities.opinion;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.fields.AttributeFieldParams;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.response.BaseApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields of the opinion form: {"status", "results": [attribute, ...]}.
 */
public class OpinionTypesResponse extends BaseApiResponse {

    private final List<IFieldParams> opinions = new ArrayList<>();

    public OpinionTypesResponse(JSONObject json) {
        super(json);
        JSONArray array = json.optJSONArray("results");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject attribute = array.optJSONObject(i);
                if (attribute != null) {
                    opinions.add(new AttributeFieldParams(attribute));
                }
            }
        }
    }

    public List<IFieldParams> getOpinions() {
        return opinions;
    }
}
