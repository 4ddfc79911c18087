/*
 * Turns a filters JSON object into a FiltersResponse that holds the "schema" entries as
 * FilterParams and the "top_selection" entries as TopSelectionFilter, along with the root object
 * itself. The JSONObject overload lets cached JSON be parsed without first converting it back to a
 * string.
 */
package ng.jiji.app.storage.attributes;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.filters.FilterParams;
import ng.jiji.bl_entities.filters.TopSelectionFilter;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;

import org.json.JSONArray;
import org.json.JSONObject;

class FiltersResponseParser implements IObjectParser<FiltersResponse> {

	public FiltersResponse parse(JSONObject root) {
		List<FilterParams> schema = new ArrayList<>();
		List<TopSelectionFilter> topSelection = new ArrayList<>();

		JSONArray schemaArray = root.optJSONArray("schema");
		// A missing array leaves its list empty, and array entries that are not JSON objects are
		// skipped, so a partial body still yields a response.
		if (schemaArray != null) {
			FilterParams.Converter filterConverter = new FilterParams.Converter();
			for (int i = 0; i < schemaArray.length(); i++) {
				JSONObject child = schemaArray.optJSONObject(i);
				if (child != null) {
					FilterParams item = filterConverter.parse(child);
					schema.add(item);
				}
			}
		}

		JSONArray topSelectionArray = root.optJSONArray("top_selection");
		if (topSelectionArray != null) {
			for (int i = 0; i < topSelectionArray.length(); i++) {
				JSONObject child = topSelectionArray.optJSONObject(i);
				if (child != null) {
					TopSelectionFilter item = new TopSelectionFilter(child);
					topSelection.add(item);
				}
			}
		}

		// The root is passed along so that its raw form can be cached and parsed again later.
		return new FiltersResponse(root, schema, topSelection);
	}

	@Override
	public FiltersResponse parse(String data, List<HttpHeader> headers) throws Exception {
		JSONObject root = new JSONObject(data);
		return parse(root);
	}

}
