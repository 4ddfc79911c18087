package ng.jiji.app.pages.profile_new.delivery_orders;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ng.jiji.bl_entities.response.BaseApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to creating a delivery order: the status envelope, and on an error the message and
 * the failed fields ({"result": {field: [messages]}}).
 */
public class DeliveryCreateOrderResponse extends BaseApiResponse {

	private Map<String, String> validationErrors;

	@Override
	public void load(JSONObject json) {
		super.load(json);
		validationErrors = isStatusOk() || json == null ? null : readValidationErrors(json.optJSONObject("result"));
	}

	/** Each field with its first message. */
	static Map<String, String> readValidationErrors(JSONObject result) {
		if (result == null) return null;
		Map<String, String> errors = new HashMap<>();
		for (Iterator<String> it = result.keys(); it.hasNext(); ) {
			String field = it.next();
			JSONArray messages = result.optJSONArray(field);
			String message = messages != null ? messages.optString(0, null) : result.optString(field, null);
			if (message != null) errors.put(field, message);
		}
		return errors;
	}

	public boolean hasValidationErrors() {
		return validationErrors != null && !validationErrors.isEmpty();
	}

	public Map<String, String> getValidationErrors() {
		return validationErrors;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
