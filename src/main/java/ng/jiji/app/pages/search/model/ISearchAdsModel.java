/*
 * Declares the search screen's data operations: running and cancelling ad searches whose parsed
 * SearchAdsData arrives through an INetworkRequestCallback, building first-page and web-content
 * URLs from a SearchRequest, subscribing to and unsubscribing from searches with an OnFinish
 * completion, and scheduling new-ads notifications. It extends IFiltersModel, so implementations
 * also provide the filter-model operations.
 */
package ng.jiji.app.pages.search.model;

import java.util.List;

import ng.jiji.app.pages.search.SearchAdsData;
import ng.jiji.app.pages.search_filters.model.IFiltersModel;
import ng.jiji.bl_entities.filters.AdsListingSortParams;
import ng.jiji.bl_entities.filters.TopSelectionFilter;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.OnFinish;

public interface ISearchAdsModel extends IFiltersModel {
    void cancelSearch();

    String createWebContentUrl(SearchRequest searchRequest);

    String getFirstPageUrl(String str, SearchRequest searchRequest, AdsListingSortParams adsListingSortParams);

    boolean getIsFirstSubscription();

    List<TopSelectionFilter> provideTopSelectionFilters(int i);

    void scheduleNewAdsOnSearchNotification(SearchRequest searchRequest);

    void searchAdverts(String str, int i, int i2, String str2, INetworkRequestCallback<SearchAdsData> iNetworkRequestCallback);

    void subscribeSearch(SearchRequest searchRequest, OnFinish onFinish);

    void unsubscribeSearch(int i, OnFinish onFinish);
}
