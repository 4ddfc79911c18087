package ng.jiji.app.pages.profile_new.delivery_orders;

import java.util.Map;

import ng.jiji.bl_entities.response.BaseApiResponse;

import org.json.JSONObject;

/**
 * The answer to a delivery fee estimate: the fee and its hint, or the message and failed fields.
 */
public class DeliveryEstimateFeesResponse extends BaseApiResponse {

	private long deliveryFees;
	private String estimationMessage;
	private Map<String, String> validationErrors;

	@Override
	public void load(JSONObject json) {
		super.load(json);
		if (json == null) return;
		deliveryFees = json.optLong("fee");
		estimationMessage = json.isNull("fee_text") ? null : json.optString("fee_text", null);
		validationErrors = isStatusOk() ? null
			: DeliveryCreateOrderResponse.readValidationErrors(json.optJSONObject("result"));
	}

	public long getDeliveryFees() {
		return deliveryFees;
	}

	public String getEstimationMessage() {
		return estimationMessage;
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
