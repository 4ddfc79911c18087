/*
 * Parses the delivery orders list response and converts orders between JSON and DeliveryOrder in
 * both directions. The parser reads the "orders" array of the response body and builds one
 * DeliveryOrder per JSON object in it. The list helpers and toJSON let the same orders be turned
 * back into JSON objects and rebuilt from them.
 */
package ng.jiji.app.pages.profile_new.delivery_orders;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;

import org.json.JSONArray;
import org.json.JSONObject;

class DeliveryOrdersResponse {
	private final List<DeliveryOrder> orders;
	private DeliveryOrdersResponse(List<DeliveryOrder> orders) {
		this.orders = orders;
	}
	public List<DeliveryOrder> getOrders() {
		return orders;
	}

	static class Parser implements IObjectParser<DeliveryOrdersResponse> {
		@Override public DeliveryOrdersResponse parse(String str, List<HttpHeader> headers) throws Exception {
			JSONObject json = new JSONObject(str);
			// A missing or non-array "orders" value gives null here, so getOrders returns null
			// rather than an empty list.
			JSONArray array = json.optJSONArray("orders");
			return new DeliveryOrdersResponse(parseOrders(array));
		}
		List<DeliveryOrder> parseOrders(JSONArray array) {
			if (array==null) return null;
			List<DeliveryOrder> orders = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject yields null for entries that are not objects, and those entries
				// are skipped.
				DeliveryOrder order = parseOrder(array.optJSONObject(i));
				if (order!=null) orders.add(order);
			}
			return orders;
		}
		List<DeliveryOrder> parseOrders(List<JSONObject> list) {
			if (list==null) return null;
			List<DeliveryOrder> orders = new ArrayList<>();
			for (JSONObject order : list) {
				DeliveryOrder deliveryOrder = parseOrder(order);
				if (deliveryOrder!=null) orders.add(deliveryOrder);
			}
			return orders;
		}
		DeliveryOrder parseOrder(JSONObject json) {
			if (json==null) return null;
			return new DeliveryOrder(json);
		}
		JSONObject toJSON(DeliveryOrder order) {
			if (order==null) return null;
			return order.asJSON();
		}
		public List<JSONObject> toJSON(List<DeliveryOrder> orders) {
			if (orders==null) return null;
			// A null order in the list maps to a null entry, since toJSON returns null for it
			// rather than dropping it.
			return Stream.of(orders).map(this::toJSON).toList();
		}
	}
}
