/*
 * Declares what a search results screen must show on top of the base filter view: the filter
 * count, sort and time-period controls, the top-selection block, static filters and active filter
 * values, and the adverts list. It also covers favourite and subscription state, hints, category
 * and region pickers, loading and error states, and scroll restoring. The interface holds no state
 * of its own. Callers drive each part of the screen by calling the matching method.
 */
package ng.jiji.app.pages.search.views;

import android.util.SparseIntArray;

import java.util.List;
import java.util.Set;

import ng.jiji.app.fields.SortOrderField;
import ng.jiji.app.fields.TimePeriodField;
import ng.jiji.app.pages.search.FilterValue;
import ng.jiji.app.pages.search_filters.base.IBaseFilterView;
import ng.jiji.bl_entities.filters.ITopSelectionViewModel;
import ng.jiji.bl_entities.filters.TopSelectionFilter;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.CategoryField;
import ng.jiji.fields.fields.RegionField;

/**
 * Gets every filter-view operation from IBaseFilterView, so an implementer must provide those as
 * well as the search-specific methods below.
 */
public interface ISearchAdsView  extends IBaseFilterView {
    public void showFiltersCount(int count);

    public void setContentUrlForBannerAds(String url);
    public void updateSubtitle(CharSequence subtitle, boolean isFullSubtitle);
    public void showSortOrderField(SortOrderField field);
    public void showPriceValuationPromoBlock(boolean isPriceValuationExperimentGroup);
    public void showTimePeriodField(TimePeriodField timePeriodField);
    public void showSortsAndPeriodBlock(boolean show);

    public void showTopSelectionBlock(List<? extends TopSelectionFilter> items);
    /**
     * Takes a Set, so an item that is equal to another counts only once among the selected ones.
     */
    public void showSelectedTopSelectionItems(Set<ITopSelectionViewModel> selectedItems, boolean isPremiumEnabled);
    public void showStaticFilters(List<? extends BaseFormField<?>> fields);
    public void showFilterValues(List<? extends FilterValue> values);

    public void showSubscriptionRemoved(int count);
    public void showAdverts(List<? extends IListItem> adverts, boolean isBrandsExperiment);
    public void showFavoriteState(boolean isAvailable, boolean isSubscribed, boolean isSubscriptionNewItems);
    public void scrollToAdverts();

    public void showHints(boolean isTransactionFee, boolean isPremiumFeatures, boolean isSubscription);

    public void displayCurrentCategory(String prev);

    public void openExtendedCategoryPicker(CategoryField field, SparseIntArray preselected);

    public void openExtendedRegionPicker(RegionField field, SparseIntArray preselected);

    public void showLoadingState(boolean isLoadMore);

    public void showLoadingError();

    public void restoreScrollPosition();
}
