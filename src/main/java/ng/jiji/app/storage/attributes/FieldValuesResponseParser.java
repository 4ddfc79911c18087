/*
 * Parses the attribute-values response body and always hands the "data" array to the inherited
 * FieldValuesConverter. When a "popular_values" array is present it is passed as well, and its
 * presence decides which inherited parse overload runs.
 */
package ng.jiji.app.storage.attributes;

import java.util.List;

import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.FieldValuesConverter;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;

import org.json.JSONArray;
import org.json.JSONObject;

class FieldValuesResponseParser extends FieldValuesConverter implements IObjectParser<List<? extends FieldValue>> {

	@Override
	public List<? extends FieldValue> parse(String data, List<HttpHeader> headers) throws Exception {
		JSONObject root = new JSONObject(data);

		JSONArray plainValues = root.optJSONArray("data");
		JSONArray popularValues = root.optJSONArray("popular_values");

		if (popularValues != null) {
			return parse(plainValues, popularValues);
		} else {
			return parse(plainValues);
		}
	}

}
