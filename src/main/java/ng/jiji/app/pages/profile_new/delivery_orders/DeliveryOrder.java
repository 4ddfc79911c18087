package ng.jiji.app.pages.profile_new.delivery_orders;

import org.json.JSONObject;

/**
 * One seller delivery order, kept as the JSON the server sent: the order page lists its
 * pickup_ and delivery_ keys, and the JSON goes back into page requests unchanged.
 */
public class DeliveryOrder {

	private final JSONObject json;

	public DeliveryOrder(JSONObject json) {
		this.json = json;
	}

	public long getId() {
		return json.optLong("id");
	}

	public String getStatus() {
		return json.optString("status");
	}

	public boolean isCancelled() {
		return "cancelled".equals(getStatus());
	}

	public String getPackageLabel() {
		return json.optString("delivery_package_label");
	}

	public long getDeliveryFee() {
		return json.optLong("delivery_fee");
	}

	public JSONObject asJSON() {
		return json;
	}
}
