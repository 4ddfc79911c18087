package ng.jiji.app.pages.favorites;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.pages.search.SearchRequestConverter;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all favorite searches in memory. After one successful load canFetchMore is false and no
 * more requests are made until resetData().
 */
public class FavoriteSearchesPresenter extends BasePresenter<IFavoriteSearchesView> {

    private final SearchRequestConverter converter = new SearchRequestConverter();

    private boolean canFetchMore;
    private List<SearchRequest> searches;
    private int totalCount = 0;
    private boolean isLoading = false;

    FavoriteSearchesPresenter(IFavoriteSearchesView view) {
        super(view);
    }


    public void setInitialData(PageRequest data) {
        // If the request can still fetch, any stored data is ignored and the list starts empty.
        // Otherwise the stored JSON is the whole list.
        canFetchMore = data.canFetchMore();
        if (canFetchMore) {
            resetData();
        } else {
            searches = parseSearches(data.getData());
        }

        totalCount = data.getDataCount();
    }


    void saveStateToRequest(PageRequest request) {
        request.setCanFetchMore(canFetchMore);
        // The data list is always replaced. It is filled only once loading is done, so a
        // half-loaded list is never restored as complete.
        request.setData(new ArrayList<>());
        request.setDataCount(totalCount);

        if (!canFetchMore && searches != null) {
            for (SearchRequest s : searches) {
                request.getData().add(converter.toJSON(s));
            }
        }
    }


    void present() {
        if (searches != null && !searches.isEmpty()) {
            view.showFavoriteSearches(searches);
            view.showSearchesCount(totalCount);
            view.restoreScrollPosition();

        } else if (canFetchMore) {
            loadFavoriteSearches();

        } else {
            view.showEmptyBlock();
            view.showSearchesCount(0);
        }
    }


    private List<SearchRequest> parseSearches(List<JSONObject> list) {
        List<SearchRequest> result = new ArrayList<>();
        if (list != null) {
            for (JSONObject o: list) {
                SearchRequest search = converter.fromJSON(o);
                result.add(search);
            }
        }
        return result;
    }


    void resetData() {
        searches = new ArrayList<>();
        canFetchMore = true;
        isLoading = false;
    }


    void loadFavoriteSearches() {
        // Blocks a second request while one is in flight, and any request after the full list is
        // loaded.
        if (isLoading || !canFetchMore) return;

        isLoading = true;

        if (view != null) {
            view.showLoadingState(true);
        }

        final List<SearchRequest> target = searches;
        JijiApp.app().getApi().favoriteSearches((object, status) -> {
            // A reply to a request that a refresh has replaced is dropped.
            if (target != searches) return;
            // Cleared before the view check, so a closed page never leaves the flag set.
            isLoading = false;
            if (view == null || view.isFinishing()) return;

            view.showLoadingState(false);

            if (status == Status.S_ERROR) {
                view.showLoadingError();
                return;
            }

            if (handleError(status, object)) return;

            JSONArray items = object.optJSONArray("results");
            if (items != null) {
                // Only a "results" array ends fetching. Without it nothing is shown and
                // canFetchMore stays true, so a retry can load again.
                canFetchMore = false;
                for (int i = 0; i < items.length(); ++i) {
                    SearchRequest subscription = converter.fromJSON(items.optJSONObject(i));
                    searches.add(subscription);
                }

                totalCount = object.optInt("total_count", searches.size());
                showSearches();
            }
        });
    }


    void deleteSubscription(SearchRequest subscription) {
        view.callbacks().progressShow(R.string.loading);
        JijiApp.app().getApi().removeSearchFromFavorites(
                subscription.getSubscriptionId(),
                (object, status) -> {
                    if (view != null && !view.isFinishing()) {
                        view.callbacks().progressHide();
                    }

                    if (handleError(status, object)) return;

                    // remove() matches by equals. The view is redrawn only when the entry was
                    // still in the list.
                    if (searches.remove(subscription)) {
                        showSearches();
                    }
                });
    }


    private void showSearches() {
        if (searches.isEmpty()) {
            view.showEmptyBlock();
            view.showSearchesCount(0);

        } else {
            view.showFavoriteSearches(searches);
            // After a deletion the count is the local list size, not the server total.
            view.showSearchesCount(searches.size());
        }
    }

}
