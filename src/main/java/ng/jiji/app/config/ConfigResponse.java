/*
 * Parses a config JSON object into its "hash" string and a flat key-to-string map taken from its
 * "result" object, with Parser building it from a response body.
 */
package ng.jiji.app.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class ConfigResponse {

	private Map<String, String> params = new HashMap<>();

	private String hash;

	ConfigResponse(JSONObject json) {
		this.hash = JSON.optString(json, "hash");
		JSONObject result = json.optJSONObject("result");
		if (result != null) {
			Iterator<String> iKeys = result.keys();
			while (iKeys.hasNext()) {
				String key = iKeys.next();
				String value = JSON.optString(result, key);
				// Keys whose value JSON.optString gives as null are left out, so getParams only
				// holds non-null strings.
				if (value != null) {
					params.put(key, value);
				}
			}
		}
	}

	public String getHash() {
		return hash;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public static class Parser implements IObjectParser<ConfigResponse> {
		@Override
		public ConfigResponse parse(String string, List<HttpHeader> list) throws Exception {
			// An invalid body makes the JSONObject constructor throw, and the exception goes out
			// of parse.
			return new ConfigResponse(new JSONObject(string));
		}
	}
}
