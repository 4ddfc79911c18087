package ng.jiji.app.pages.postad.model;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.fields.AttributeFieldParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extra form attributes for an extendable attribute. Each parsed attribute is tagged with
 * parentId.
 */
public class PostAdExtendedFieldsResponse {

    private final int parentId;
    private final List<AttributeFieldParams> attributes;

    PostAdExtendedFieldsResponse(JSONObject jo, int parentId) {
        // Must be assigned before parseAttributes runs, because that method reads parentId for
        // every attribute.
        this.parentId = parentId;
        attributes = parseAttributes(jo.optJSONArray("data"));
    }

    private List<AttributeFieldParams> parseAttributes(JSONArray jsonArray) {
        // A missing "data" array gives null, not an empty list.
        if (jsonArray == null) return null;

        List<AttributeFieldParams> attributes = new ArrayList<>();

        JSONObject jo;

        for (int i = 0; i < jsonArray.length(); i++) {
            jo = jsonArray.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (jo != null) {
                AttributeFieldParams part = new AttributeFieldParams(jo);
                part.setExtendableParentId(parentId);
                attributes.add(part);
            }
        }

        return attributes;
    }

    public List<AttributeFieldParams> getFieldAttributes() {
        return attributes;
    }

    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        Stream.of(attributes).forEach(attr -> jsonArray.put(attr.toJSON()));

        try {
            jo.putOpt("data", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jo;
    }

}
