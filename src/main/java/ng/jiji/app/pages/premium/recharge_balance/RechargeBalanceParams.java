/*
 * Turns a JSON object into the recharge form's page texts and field descriptions. isOk is true
 * only when "status" is exactly "ok". A missing "page_params" object gives fixed English defaults,
 * while a present object with missing keys gives empty texts. A missing "fields" array leaves the
 * field list null, and the presenter then shows no fields.
 */
package ng.jiji.app.pages.premium.recharge_balance;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.fields.AttributeFieldParams;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeBalanceParams {
	
	private final JSONObject source;
	private final boolean isOk;
	private final String message;
	private final CharSequence title, heading, buttonText;
	private final List<IFieldParams> fieldParams;
	
	private RechargeBalanceParams(JSONObject json) {
		this.source = json;
		// A missing status becomes "" and so counts as not ok.
		this.isOk = JSON.optString(json, "status", "").equals("ok");
		this.message = JSON.optString(json, "message");
		
		JSONObject pp_params = json.optJSONObject("page_params");
		if (pp_params != null) {
			this.title = TextUtils.html(JSON.optString(pp_params, "page_title", ""));
			this.heading = TextUtils.html(JSON.optString(pp_params, "heading", ""));
			this.buttonText = TextUtils.html(JSON.optString(pp_params,"button_text", ""));
		} else {
			this.title = "Recharge balance";
			this.heading = "";
			this.buttonText = "Recharge";
		}
		
		// Null and empty are kept distinct: an absent array gives null, and an empty array gives
		// an empty list.
		JSONArray fields = json.optJSONArray("fields");
		if (fields != null) {
			this.fieldParams = new ArrayList<>();
			for (int i = 0; i < fields.length(); ++i)
				this.fieldParams.add(
						new AttributeFieldParams(fields.optJSONObject(i))
				);
		} else
			this.fieldParams = null;
	}
	
	public boolean isOk() {
		return isOk;
	}
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * Returns the same JSONObject the instance was built from, not a copy.
	 */
	public JSONObject getSource() {
		return source;
	}
	
	public CharSequence getTitle() {
		return title;
	}
	
	public CharSequence getHeading() {
		return heading;
	}
	
	public CharSequence getButtonText() {
		return buttonText;
	}
	
	public List<IFieldParams> getFieldParams() {
		return fieldParams;
	}
	
	public static class Parser implements IObjectParser<RechargeBalanceParams> {
		
		@Override
		public RechargeBalanceParams parse(String code, List<HttpHeader> headers) throws Exception {
			// Used for a raw response body. Malformed text makes the JSONObject constructor throw
			// JSONException, which leaves this method.
			return parse(new JSONObject(code));
		}
		
		/**
		 * Used when the JSON is already parsed, as with page request params.
		 */
		public static RechargeBalanceParams parse(JSONObject json) {
			return new RechargeBalanceParams(json);
		}
	}
	
}
