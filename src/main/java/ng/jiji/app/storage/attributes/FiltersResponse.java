package ng.jiji.app.storage.attributes;

import java.util.List;

import ng.jiji.bl_entities.filters.FilterParams;
import ng.jiji.bl_entities.filters.TopSelectionFilter;

import org.json.JSONObject;

/**
 * A category's filters: the schema of its filter fields and its top-selection filters, with the
 * raw response they were read from (which is what the cache keeps).
 */
public class FiltersResponse {

    private final JSONObject rawData;
    private final List<FilterParams> filtersParams;
    private final List<TopSelectionFilter> topSelectionFilters;

    public FiltersResponse(JSONObject rawData, List<FilterParams> filtersParams, List<TopSelectionFilter> topSelectionFilters) {
        this.rawData = rawData;
        this.filtersParams = filtersParams;
        this.topSelectionFilters = topSelectionFilters;
    }

    public JSONObject getRawData() {
        return rawData;
    }

    public List<FilterParams> getFiltersParams() {
        return filtersParams;
    }

    public List<TopSelectionFilter> getTopSelectionFilters() {
        return topSelectionFilters;
    }

    /**
     * A response without any filter field is not worth showing or caching.
     */
    public boolean isDataValid() {
        return rawData != null && filtersParams != null && !filtersParams.isEmpty();
    }
}
