/*
 * Parses a filter-count response into the total number of matches and per-filter range data keyed
 * by filter name, the map shape that FiltersForm.updateFilterRanges consumes. Parser reads only
 * the JSON body; the headers are not used.
 */
package ng.jiji.app.pages.search_filters;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;

import org.json.JSONObject;

class FilterDynamicData {

    private final int totalFound;
    private final Map<String, RangeFilterData> filtersData;

    private FilterDynamicData(int totalFound, Map<String, RangeFilterData> filtersData) {
        this.totalFound = totalFound;
        this.filtersData = filtersData;
    }

    public int getTotalFound() {
        return totalFound;
    }

    public Map<String, RangeFilterData> getFiltersData() {
        return filtersData;
    }

    public static class Parser implements IObjectParser<FilterDynamicData> {

        @Override
        public FilterDynamicData parse(String responseBody, List<HttpHeader> headers) throws Exception {
            JSONObject response = new JSONObject(responseBody);
            // A missing "found" field counts as 0; a body that is not a JSON object makes the
            // JSONObject constructor throw, and parse passes that on.
            int totalFound = response.optInt("found", 0);

            Map<String, RangeFilterData> filtersData = new HashMap<>();
            JSONObject filters = response.optJSONObject("filters");
            // Each key of the "filters" object becomes one RangeFilterData entry. Without that
            // object there are none, and the count is still kept.
            Iterator<String> keys = filters != null ? filters.keys() : Collections.<String>emptyIterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // A value under a key that is not a JSON object reaches RangeFilterData as null.
                JSONObject jsonObject = filters.optJSONObject(key);
                filtersData.put(key, new RangeFilterData(jsonObject));
            }

            return new FilterDynamicData(totalFound, filtersData);
        }
    }
}
