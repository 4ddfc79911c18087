package ng.jiji.app.pages.profile_new.delivery_orders;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.pages.profile_new.delivery.DeliveryFieldGroupsResponse;
import ng.jiji.bl_entities.fields.DynamicFormAttribute;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.response.BaseApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The delivery order form: its fields ("fields") and the pages they are shown on ("groups", each
 * with "title", "button" and the "fields" names in order).
 */
public class DeliveryOrderFieldsResponse extends BaseApiResponse {

	private final List<IFieldParams> fieldParams = new ArrayList<>();
	private final List<DeliveryFieldGroupsResponse> groups = new ArrayList<>();

	@Override
	public void load(JSONObject json) {
		super.load(json);
		if (json == null) return;
		JSONArray fields = json.optJSONArray("fields");
		if (fields != null) {
			for (int i = 0; i < fields.length(); i++) {
				if (fields.optJSONObject(i) != null)
					fieldParams.add(new DynamicFormAttribute(fields.optJSONObject(i)));
			}
		}
		JSONArray groupsJson = json.optJSONArray("groups");
		if (groupsJson != null) {
			for (int i = 0; i < groupsJson.length(); i++) {
				JSONObject g = groupsJson.optJSONObject(i);
				if (g == null) continue;
				List<String> names = new ArrayList<>();
				JSONArray namesJson = g.optJSONArray("fields");
				for (int j = 0; namesJson != null && j < namesJson.length(); j++)
					names.add(namesJson.optString(j));
				groups.add(new DeliveryFieldGroupsResponse(g.optString("title"), g.optString("button"), names));
			}
		}
	}

	public List<IFieldParams> getFieldParams() {
		return fieldParams;
	}

	public List<DeliveryFieldGroupsResponse> getGroups() {
		return groups;
	}
}
