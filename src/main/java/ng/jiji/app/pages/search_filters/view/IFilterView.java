package ng.jiji.app.pages.search_filters.view;

import ng.jiji.app.pages.search_filters.base.IBaseFilterView;
import ng.jiji.bl_entities.search.SearchRequest;

/**
 * The filters screen: besides the fields, it shows the count of matching adverts and hands the
 * applied request back.
 */
public interface IFilterView extends IBaseFilterView {

    void applySearchFilters(SearchRequest searchRequest);

    /**
     * A negative count means unknown.
     */
    void showFoundAdsCount(int adsCount);
}
