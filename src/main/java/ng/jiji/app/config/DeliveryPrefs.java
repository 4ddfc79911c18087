/*
 * Stores the latest delivery order as JSON, together with its fee and fee hint, in the "delivery"
 * prefs file.
 */
package ng.jiji.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class DeliveryPrefs extends BasePrefs {

	public DeliveryPrefs(Context context) {
		super(context, "delivery");
	}

	public JSONObject loadLatestOrder() {
		return getJSONObject("new_order");
	}

	public long loadLatestOrderDeliveryFees() {
		return getLong("delivery_fees", 0);
	}

	public String loadLatestOrderDeliveryFeesHint() {
		return getString("estimation_hint", null);
	}

	/**
	 * order must not be null because of toString. A fee of zero or less, or a null hint, removes
	 * the stored key. The loaders then return 0 and null.
	 */
	public void saveLatestOrder(JSONObject order, long deliveryFees, String deliveryFeesHint) {
		SharedPreferences.Editor editor = edit();
		editor.putString("new_order", order.toString());
		if (deliveryFees > 0) {
			editor.putLong("delivery_fees", deliveryFees);
		} else {
			editor.remove("delivery_fees");
		}
		if (deliveryFeesHint != null) {
			editor.putString("estimation_hint", deliveryFeesHint);
		} else {
			editor.remove("estimation_hint");
		}
		editor.apply();
	}

}
