/*
 * Parses the server's reply to a recharge post. isOk is true only for status "ok". The "result"
 * object becomes a map from field key to error text, and the payment, success and close URLs and
 * the success-dialog object are read from the top level. The presenter uses these parts in order:
 * message, then validation errors, then the URLs for the payment page.
 */
package ng.jiji.app.pages.premium.recharge_balance;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.json.ValidationErrorParser;

import org.json.JSONObject;

class RechargeBalanceResponse {
	
	private final boolean isOk;
	private final String message;
	private final Map<String, String> validationErrors;
	private final String paymentUrl;
	private final String successUrl;
	private final String closeUrl;
	
	private final JSONObject successDlgParams;
	
	private RechargeBalanceResponse(JSONObject json) {
		this.isOk = JSON.optString(json, "status", "").equals("ok");
		this.message = JSON.optString(json, "message");
		
		// An absent "result" gives a null map, so the presenter skips per-field errors. A present
		// "result" always gives a non-null map, even an empty one, and that empty map still takes
		// the validation branch.
		JSONObject result = json.optJSONObject("result");
		if (result != null) {
			validationErrors = new HashMap<>();
			Iterator<String> i =result.keys();
			while (i.hasNext()) {
				String key = i.next();
				// A key is kept only when ValidationErrorParser returns non-null text for its
				// value. Other entries are dropped.
				String error = ValidationErrorParser.parse(result.opt(key));
				if (key != null && error != null)
					validationErrors.put(key, error);
			}
		} else
			this.validationErrors = null;
		
		this.paymentUrl = JSON.optString(json, "payment_url");
		this.successUrl = JSON.optString(json, "success_url");
		this.closeUrl = JSON.optString(json, "close_url");
		
		// Read from "success_params" and later passed to the payment request under "success_dlg".
		this.successDlgParams = json.optJSONObject("success_params");
	}
	
	public Map<String, String> getValidationErrors() {
		return validationErrors;
	}
	
	public boolean isOk() {
		return isOk;
	}
	
	public String getMessage() {
		return message;
	}
	
	public JSONObject getSuccessDlgParams() {
		return successDlgParams;
	}
	
	public String getSuccessUrl() {
		return successUrl;
	}
	
	public String getCloseUrl() {
		return closeUrl;
	}
	
	public String getPaymentUrl() {
		return paymentUrl;
	}
	
	static class Parser implements IObjectParser<RechargeBalanceResponse> {
		
		@Override
		public RechargeBalanceResponse parse(String code, List<HttpHeader> headers) throws Exception {
			return new RechargeBalanceResponse(new JSONObject(code));
		}
	}
	
}
