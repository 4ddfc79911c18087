/*
 * Holds one page of ad search results plus the side data the server sends with it: total count,
 * next-page URL, extended-search info, time period options, per-category and per-region ad counts,
 * in-list filter suggestions and a price valuation flag. The nested Parser reads a search response
 * JSONObject key by key and builds an immutable instance through the private constructor. Missing
 * optional keys become null or false rather than errors, so callers must null-check every getter
 * except getTotalAds and isPriceValuationAvailable.
 */
package ng.jiji.app.pages.search;

import android.util.SparseIntArray;

import java.util.List;

import ng.jiji.app.common.entities.adlist.BaseAdListResponseParser;
import ng.jiji.app.managers.Parsers;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IItemParser;
import ng.jiji.bl_entities.ad_list.BaseAdList;
import ng.jiji.bl_entities.ad_list.ExtendItemParser;
import ng.jiji.bl_entities.ad_list.SearchExtendInfo;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAdsData extends BaseAdList {

    private final int totalAds;
    private final String nextUrl;
    private final SearchExtendInfo extendInfo;

    /**
     * Null when "period_types_v2" is missing or empty, or when any entry fails to parse.
     */
    private final List<SearchTimePeriod> periodFilterParams;
    /**
     * Keyed by category id, each value being that category's "found" count; null when the response
     * has no "categories" array.
     */
    private final SparseIntArray categoryAdsInfos;
    private final SparseIntArray regionAdsInfos;
    private final boolean hasPriceValuation;
    /**
     * Null, not an empty list, when "internal_suggests" is absent or empty.
     */
    private final List<InternalFilter> inListFilters;

    /**
     * Private, so only code inside this class, in practice the nested Parser, can create
     * instances; the ad items go to BaseAdList.
     */
    private SearchAdsData(List<AdItem> items,
                          int totalAds,
                          String nextUrl,
                          SearchExtendInfo extendInfo,
                          List<SearchTimePeriod> periodFilterParams,
                          SparseIntArray categoryAdsInfos,
                          SparseIntArray regionAdsInfos,
                          List<InternalFilter> inListFilters,
                          boolean hasPriceValuation) {
        super(items);
        this.totalAds = totalAds;
        this.nextUrl = nextUrl;
        this.extendInfo = extendInfo;
        this.periodFilterParams = periodFilterParams;
        this.categoryAdsInfos = categoryAdsInfos;
        this.regionAdsInfos = regionAdsInfos;
        this.hasPriceValuation = hasPriceValuation;
        this.inListFilters = inListFilters;
    }

    public SearchExtendInfo getExtendInfo() { return extendInfo; }

    public int getTotalAds() { return totalAds; }

    public String getNextUrl() { return nextUrl; }

    public List<SearchTimePeriod> getPeriods() { return periodFilterParams; }

    public SparseIntArray getCategoryAdsStats() { return categoryAdsInfos; }

    public SparseIntArray getRegionAdsStats() { return regionAdsInfos; }

    public boolean isPriceValuationAvailable() { return hasPriceValuation; }

    public List<InternalFilter> getInListFilters() { return inListFilters; }


    public static class Parser extends BaseAdListResponseParser<SearchAdsData> {

        /**
         * The page number and page size are forwarded to BaseAdListResponseParser together with
         * the shared ad-list item parser from Parsers.
         */
        public Parser(int requestPage, int requestPageSize) {
            super(Parsers.forAdList(), requestPage, requestPageSize);
        }

        @Override
        protected SearchAdsData parse(JSONObject jSearchResult) {
            List<AdItem> items = parseAdList(jSearchResult.optJSONArray("results"));
            int found = jSearchResult.optInt("found", 0);
            // An absent or zero "found" falls back to the parsed item count, e.g. no "found" key
            // and 20 results gives a total of 20.
            if (found == 0 && items != null) found = items.size();
            String nextUrl = JSON.optString(jSearchResult, "next_url");
            SearchExtendInfo extendInfo = parseExtendableSearchInfo(jSearchResult.optJSONObject("extend"));
            List<SearchTimePeriod> periods = new SearchTimePeriod.Parser().parseList(jSearchResult.optJSONArray("period_types_v2"));
            SparseIntArray categoriesInfo = parseCategoriesInfo(jSearchResult.optJSONArray("categories"));
            SparseIntArray regiosInfos = parseRegionsInfo(jSearchResult.optJSONArray("regions"));
            boolean hasAvailableValuation = jSearchResult.optBoolean("has_price_valuation", false);
            List<InternalFilter> inListFilters = parseInListFilters(jSearchResult.optJSONArray("internal_suggests"));

            return new SearchAdsData(
                    items, found, nextUrl, extendInfo, periods, categoriesInfo, regiosInfos, inListFilters, hasAvailableValuation
            );
        }

        private SearchExtendInfo parseExtendableSearchInfo(JSONObject jExtendInfo) {
            if (jExtendInfo == null) return null;
            // A new ExtendItemParser, created with false, is built for each response.
            return new ExtendItemParser(false).parseItem(jExtendInfo);
        }

        private List<InternalFilter> parseInListFilters(JSONArray jInternalSuggests) {
            // Entries the item parser returns as null are dropped by withoutNulls, so the list can
            // be shorter than the array.
            if (jInternalSuggests == null || jInternalSuggests.length() == 0) return null;
            IItemParser<InternalFilter> parser = new InternalFiltersItemParser();
            return JSON.objListStream(jInternalSuggests)
                    .map(parser::parseItem)
                    .withoutNulls().toList();
        }

        /**
         * Each element's "id" and "found" default to 0 when missing; because SparseIntArray keeps
         * one value per key, a repeated id keeps the later count.
         */
        private SparseIntArray parseCategoriesInfo(JSONArray jCategories) {
            if (jCategories == null) return null;
            SparseIntArray categoriesData = new SparseIntArray();
            JSONObject jCat;
            for (int i=0; i < jCategories.length(); i++) {
                jCat = jCategories.optJSONObject(i);
                categoriesData.append(jCat.optInt("id", 0 ), jCat.optInt("found", 0));
            }
            return categoriesData;
        }

        /**
         * Same id-to-"found" mapping as parseCategoriesInfo, applied to the "regions" array.
         */
        private SparseIntArray parseRegionsInfo(JSONArray jRegions) {
            if (jRegions == null) return null;
            SparseIntArray regionsData = new SparseIntArray();
            JSONObject jReg;
            for (int i=0; i<jRegions.length(); i++) {
                jReg = jRegions.optJSONObject(i);
                regionsData.append(jReg.optInt("id", 0), jReg.optInt("found", 0));
            }
            return regionsData;
        }

    }

}
