package ng.jiji.app.pages.search_filters.model;

import java.util.List;
import java.util.Map;

import ng.jiji.app.storage.attributes.FiltersResponse;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.filters.AdsListingSortParams;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.interfaces.IBaseRequestCallback;

/**
 * Data side of the filter forms: the category's filters, the values of one filter with their
 * advert counts, the sort params and the user's region.
 */
public interface IFiltersModel {

    AdsListingSortParams getSortParams();

    void getCategoryFilters(int categoryId, boolean withRasterIcons, IBaseRequestCallback<FiltersResponse> callback);

    /**
     * filterParams are the request's current filters, which the counts are computed for.
     */
    void getFilterValuesWithCounts(int categoryId, String filterName, Map<String, String> filterParams,
                                   IBaseRequestCallback<List<? extends IFieldValue>> callback);

    void setDefaultUserRegion(Region region);
}
