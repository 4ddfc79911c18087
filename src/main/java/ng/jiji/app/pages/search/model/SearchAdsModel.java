package ng.jiji.app.pages.search.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Pair;

import java.util.List;
import java.util.Map;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.pages.search.SearchAdsData;
import ng.jiji.app.pages.search.SearchRequestConverter;
import ng.jiji.app.pages.search_filters.model.FiltersModel;
import ng.jiji.app.service.jobs.SearchNotificationJob;
import ng.jiji.app.storage.attributes.IAttributesModel;
import ng.jiji.bl_entities.filters.AdsListingSortParams;
import ng.jiji.bl_entities.filters.TopSelectionFilter;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.datasets.CategoriesCache;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.interfaces.ICancellable;

import org.json.JSONObject;

public class SearchAdsModel extends FiltersModel implements ISearchAdsModel {
    private ICancellable apiRequestTask;

    public SearchAdsModel(Context appContext, IAttributesModel attributesModel) {
        super(appContext, attributesModel);
    }

    @Override // ng.jiji.app.pages.search.model.ISearchAdsModel
    public void unsubscribeSearch(int searchId, OnFinish callback) {
        JijiApp.app().getApi().removeSearchFromFavorites(searchId, callback);
    }

    @Override // ng.jiji.app.pages.search.model.ISearchAdsModel
    public void subscribeSearch(SearchRequest searchRequest, OnFinish callback) {
        JSONObject jRequest = new SearchRequestConverter().toSubscriptionRequest(searchRequest);
        JijiApp.app().getApi().addSearchRequestToFavorites(jRequest, callback);
    }

    @Override // ng.jiji.app.pages.search.model.ISearchAdsModel
    public void searchAdverts(String url, int pageNum, int pageSize, String cacheId, INetworkRequestCallback<SearchAdsData> callback) {
        this.apiRequestTask = JijiApp.app().getApi().advertList(url, cacheId, new SearchAdsData.Parser(pageNum, pageSize), callback);
    }

    @Override // ng.jiji.app.pages.search.model.ISearchAdsModel
    public void cancelSearch() {
        try {
            if (this.apiRequestTask != null) {
                this.apiRequestTask.cancel();
                this.apiRequestTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // ng.jiji.app.pages.search.model.ISearchAdsModel
    public void scheduleNewAdsOnSearchNotification(SearchRequest request) {
        try {
            SearchNotificationJob.onSearchRequest(this.appContext, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // ng.jiji.app.pages.search.model.ISearchAdsModel
    public boolean getIsFirstSubscription() {
        SharedPreferences pref = Prefs.settings(this.appContext);
        boolean result = !pref.getBoolean("user_learned_subscription", false);
        if (result) {
            pref.edit().putBoolean("user_learned_subscription", true).apply();
        }
        return result;
    }

    @Override // ng.jiji.app.pages.search.model.ISearchAdsModel
    public String getFirstPageUrl(String cacheId, SearchRequest searchRequest, AdsListingSortParams sortParams) {
        List<Pair<String, String>> getParams = new SearchRequestConverter().toGETParams(searchRequest, sortParams);
        return JijiApp.app().getApi().createAdvertListURL(cacheId, null, getParams, 1);
    }

    @Override // ng.jiji.app.pages.search.model.ISearchAdsModel
    public String createWebContentUrl(SearchRequest request) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority(ApiPrefs.ROOT_DOMAIN);
        String region = null;
        String category = null;
        try {
            if (request.getRegionId() > 0) {
                region = JijiApp.app().getRegionsProvider().getRegion(request.getRegionId()).slug;
            }
        } catch (Exception e) {
            // unknown region: the url is built without a region path
        }
        if (region != null) {
            builder.appendPath(region);
        }
        try {
            if (request.getCategoryId() > 0) {
                category = JijiApp.app().getCategoriesProvider().getCategorySlug(request.getCategoryId());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        boolean searchOnSearchPage = false;
        if (request.getText() != null && !request.getText().trim().isEmpty()) {
            searchOnSearchPage = true;
        }
        if (category != null) {
            if (!CategoriesCache.isSponsoredAdsDisabled(category)) {
                builder.appendPath(category);
            } else {
                return builder.build().toString();
            }
        } else if (searchOnSearchPage) {
            builder.appendPath("search");
        }
        SearchRequestConverter converter = new SearchRequestConverter();
        Map<String, String> params = converter.toFilterParams(request);
        int usedSymbols = builder.build().toString().length();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!"region_id".equals(entry.getKey()) && !"category_id".equals(entry.getKey())) {
                if (entry.getKey().length() + usedSymbols + entry.getValue().length() > 500) {
                    break;
                }
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    @Override // ng.jiji.app.pages.search.model.ISearchAdsModel
    public List<TopSelectionFilter> provideTopSelectionFilters(int categoryId) {
        List<TopSelectionFilter> filters = CategoriesCache.getTopSelectionFilters(categoryId);
        if (!filters.isEmpty()) {
            TopSelectionFilter selectionPrices = provideTopSelectionPriceRanges(categoryId);
            if (selectionPrices != null) {
                filters.add(0, selectionPrices);
            }
        }
        return filters;
    }

    private TopSelectionFilter provideTopSelectionPriceRanges(int categoryId) {
        if (categoryId == 29) {
            try {
                JSONObject jData = new JSONObject(this.appContext.getString(R.string.cars_top_selection_prices));
                return new TopSelectionFilter(jData);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
