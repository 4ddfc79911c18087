/*
 * Supplies the search-history screen with its data and sends its analytics. present() loads the
 * recently viewed ads from UserHistory and runs them through the listing-id provider, showing them
 * only when that asynchronous result succeeds. It reads the last five searches synchronously, then
 * shows top searches, either restored from the page request or fetched from the API. Clearing
 * either history wipes storage, updates the view and re-runs the top-search step. Impressions go
 * to a CTR tracker: a new listing starts when the viewed ads arrive and is finished when the view
 * goes inactive. setInitialData must run before present.
 */
package ng.jiji.app.pages.search_history;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.impressions.IListingCTRTracker;
import ng.jiji.analytics.impressions.IListingIdProvider;
import ng.jiji.analytics.impressions.ImpressionItem;
import ng.jiji.analytics.impressions.ListingParams;
import ng.jiji.analytics.impressions.ListingType;
import ng.jiji.app.JijiApp;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.storage.UserHistory;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.base.view.IBaseView;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryPresenter extends BasePresenter<SearchHistoryPresenter.IView> {

    public interface IView extends IBaseView {
        void showViewedAds(List<AdItem> viewedAds);
        void showUserSearches(List<String> userSearches);
        void showTopSearches(List<TopSearch> topSearches);
        void focusInput();
    }

    /**
     * Keeps a second top-search request from starting while one is still in flight; the response
     * callback resets it whether or not the request succeeded.
     */
    private boolean isLoading = false;
    private boolean shouldFocusInput;
    private final IListingCTRTracker ctrTracker;
    private final IListingIdProvider listingIdProvider;
    private final UserHistory adViewsHistory;

    private List<AdItem> adViews;
    private List<String> searches;
    private List<TopSearch> topSearches;

    @Inject
    SearchHistoryPresenter(
            IView view,
            IListingIdProvider listingIdProvider,
            IListingCTRTracker ctrTracker,
            UserHistory adViewsHistory
    ) {
        super(view);

        this.adViewsHistory = adViewsHistory;
        this.ctrTracker = ctrTracker;
        this.listingIdProvider = listingIdProvider;
    }

    void setInitialData(PageRequest request) {
        // Any non-null extra asks for keyboard focus; clearing the extra keeps a later creation
        // from the same request from focusing again.
        shouldFocusInput = request.getExtra() != null;
        request.setExtra(null);

        // Top searches restored from the params let showTopSearchesIfNeeded skip the network call.
        if (request.getParams() != null) {
            JSONArray tsJSON = request.getParams().optJSONArray("top_searches");
            if (tsJSON != null) {
                topSearches = new TopSearchesParser().parse(tsJSON);
            }
        }
    }

    void saveToRequest(PageRequest request) {
        // Only a non-empty list is written, and it replaces the request's params with an object
        // holding just top_searches; serialization errors are printed and the params are left as
        // they were.
        if (topSearches != null && !topSearches.isEmpty()) {
            try {
                request.setParams(new JSONObject().put(
                        "top_searches",
                        new TopSearchesParser().toJSON(topSearches)
                ));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void present() {
        if (shouldFocusInput)
            getHandler().post(() -> {
                if (view != null && !view.isFinishing())
                    view.focusInput();
            });

        loadRecentlyViewedAds();

        searches = UserHistory.getLastSearches(view.getApplicationContext(), 5);
        view.showUserSearches(searches);

        // adViews is set by an asynchronous callback, so it may still be null here and count as 0;
        // with 3 stored searches that logs "0,3".
        logEvent("show_history",
                ((adViews != null ? adViews.size() : 0) + ","
                        + (searches != null ? searches.size() : 0))
        );

        showTopSearchesIfNeeded();
    }

    private void loadRecentlyViewedAds() {
        List<AdItem> data = adViewsHistory.getLastViews(10, 0);
        if (data != null && !data.isEmpty()) {
            // Each ad's stored listing id is cleared before the list goes to the provider. With no
            // stored views nothing is requested and showViewedAds is never called from here.
            for (AdItem ai: data) ai.setXListingID(null);
            listingIdProvider.postProcessLocalListing(
                    ListingType.RECENTLY_VIEWED,
                    data, 1, 0,
                    response -> {
                        if (response.isSuccess() && !view.isFinishing()) {
                            // On success the returned list replaces adViews, and a new CTR listing
                            // is started before the ads are shown, so the impressions from binding
                            // fall into it.
                            adViews = response.getResult();
                            ctrTracker.startNewListing();
                            view.showViewedAds(adViews);
                        }
                    }
            );
        }
    }

    @Override
    public void onViewInactive() {
        ctrTracker.finishListing(true);
    }

    private void showTopSearchesIfNeeded() {
        // A cached non-empty list is shown directly; a null or empty one triggers a fetch, which
        // is also how a failed earlier fetch gets retried after a clear action.
        if (topSearches != null && !topSearches.isEmpty()) {
            showTopSearches();
        } else {
            loadTopSearches();
        }
    }

    private void loadTopSearches() {
        if (isLoading) return;
        isLoading = true;
        JijiApp.app().getApi().getTopSearches(
                new TopSearchesParser(),
                response -> {
                    isLoading = false;
                    // On failure nothing is shown and topSearches keeps its previous value.
                    if (response.isSuccess()) {
                        TopSearchesParser parser = response.getResult();
                        topSearches = parser.getTopSearches();
                        if (view != null && !view.isFinishing())
                            showTopSearches();
                    }
                }
        );
    }

    private void showTopSearches() {
        logEvent("show_top_searches", String.valueOf(topSearches == null ? 0 : topSearches.size()));
        view.showTopSearches(topSearches);
    }

    void clearViewHistory() {
        // The count is logged before the list is dropped. Stored history and the global views
        // tracker are both cleared, and showing null hides the viewed-ads panel.
        logEvent("clear_views", String.valueOf(adViews == null ? 0 : adViews.size()));
        UserHistory.clearViewHistory(view.getApplicationContext());
        JijiApp.app().getGlobalViewsTracker().clearAdvertViews();
        adViews = null;
        view.showViewedAds(adViews);
        showTopSearchesIfNeeded();
    }

    void clearSearchHistory() {
        logEvent("clear_searches", String.valueOf(searches == null ? 0 : searches.size()));
        UserHistory.clearSearchHistory(view.getApplicationContext());
        searches = null;
        view.showUserSearches(searches);
        showTopSearchesIfNeeded();
    }

    void logEvent(String name, String tag) {
        JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent(
                "user_history",
                name,
                tag
        ));
    }

    void trackImpression(AdItem ai, boolean click) {
        // The impression takes its position, page and listing data from the ad itself, under the
        // "recently_viewed" list name.
        ImpressionItem item = new ImpressionItem(
                ai.getId(),
                ai.getListPosition(),
                ai.getListPageNum(),
                ai.isTop(),
                click,
                ai.getEventParams()
        );
        ListingParams params = new ListingParams(
                ai.getXListingID(),
                ai.getListHash(),
                null,
                "recently_viewed"
        );
        ctrTracker.onImpression(item, params);
    }

    /**
     * Parses top searches from the API response and converts them to and from the JSON array
     * stored in the page request.
     */
    private static class TopSearchesParser implements IObjectParser<TopSearchesParser> {

        private List<TopSearch> topSearches;

        List<TopSearch> getTopSearches() {
            return topSearches;
        }

        @Override
        public TopSearchesParser parse(String json, List<HttpHeader> headers) throws Exception {
            // Reads the "results" array of the response body; the headers are not used.
            topSearches = parse(
                    new JSONObject(json).optJSONArray("results")
            );
            return this;
        }

        public List<TopSearch> parse(JSONArray array) {
            List<TopSearch> tsearches = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (jo != null)
                    tsearches.add(new TopSearch(jo));
            }
            return tsearches;
        }

        public JSONArray toJSON(List<TopSearch> hits) throws JSONException {
            JSONArray array = new JSONArray();
            for (TopSearch topSearch : hits)
                array.put(topSearch.toJSON());
            return array;
        }
    }
}
