package ng.jiji.app.pages.favorites;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.deeplinks.DeepLink;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.utils.interfaces.ICancellable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the favorite ads list. It holds the loaded items and the paging state, fetches
 * pages through the model and pushes them to the view.
 */
class FavoritesPresenter extends BasePresenter<IFavoritesView> {

    private boolean canFetchMore;
    private int page = 1;
    private boolean isLoading;
    private int totalCount;

    private List<AdItem> favorites;

    private ICancellable currentRequest;

    private final IFavoritesModel model;
    private final IListParser<AdItem> parser;

    FavoritesPresenter(IFavoritesView view, IFavoritesModel model,
                       IListParser<AdItem> parser) {
        super(view);

        this.parser = parser;
        this.model = model;

        isLoading = false;
        currentRequest = null;
    }

    /**
     * Restores from saved page data when there is any. Null or empty data means a fresh start on
     * page 1 with no list, so present() will fetch.
     */
    void setInitialState(@NonNull final PageRequest request) {
        if (request.getData() == null || request.getData().isEmpty()) {
            canFetchMore = true;
            page = 1;
            favorites = null;
            totalCount = 0;
        } else {
            favorites = parser.parseList(request.getData());
            // Ads removed from favorites since the state was saved are dropped before anything is
            // shown.
            favorites = model.filterRemovedFavorites(favorites);
            totalCount = request.getDataCount();
            page = request.getPage();
            canFetchMore = request.canFetchMore();
        }
    }

    /**
     * Mirror of setInitialState: a null list is saved as null data, so restoring it takes the
     * fresh-start path.
     */
    void saveState(@NonNull final PageRequest request) {
        request.setCanFetchMore(canFetchMore);
        request.setPage(page);
        request.setDataCount(totalCount);
        if (favorites == null) {
            request.setData((List) null);
        } else {
            request.setData(parser.saveList(favorites, new ArrayList<>()));
        }
    }

    /**
     * With no list yet, clears the view and fetches. A restored list is shown as is and keeps its
     * scroll position.
     */
    void present() {
        if (favorites == null) {
            showFavorites(false);
            loadMoreFavorites();
        } else {
            showFavorites(false);
            view.restoreScrollPosition();
        }
    }

    /**
     * False is passed before the first load and after removals, so an empty list does not show the
     * empty block there.
     */
    private void showFavorites(boolean showEmptyState) {
        if (favorites == null || favorites.isEmpty()) {
            view.showFavorites(Collections.emptyList());
            if (showEmptyState) {
                view.showEmptyBlock();
                view.showTotalCount(0);
            }
        } else {
            view.showFavorites(favorites);
            view.showTotalCount(totalCount);
        }
    }

    /**
     * The flag always changes; the view is touched only while the page is not finishing.
     */
    void setLoading(boolean loading) {
        isLoading = loading;
        if (!isFinishing()) {
            view.showLoadingState(loading);
        }
    }

    /**
     * Ignored while a request runs or after the last page. The offset is the number of items
     * already held, and always 0 on page 1.
     */
    void loadMoreFavorites() {
        if (!isLoading && canFetchMore) {
            setLoading(true);
            currentRequest = model.loadFavoritesRemote(page,
                    page == 1 ? 0 : favorites.size(), (resp) -> {
                currentRequest = null;
                setLoading(false);

                switch (resp.getStatus()) {
                    case S_OK:
                        if (resp.getResult() == null) return;

                        List<AdItem> newItems = resp.getResult().getItems();
                        totalCount = resp.getResult().getFound();

                        if (page == 1) {
                            favorites = new ArrayList<>(newItems);
                        } else {
                            favorites.addAll(newItems);
                        }
                        // True on page 1, where favorites holds only the fresh first page.
                        model.saveFavoritesToCache(favorites, page == 1);

                        page++;
                        // Paging stops once all found items are held, or when a page comes back
                        // empty even though the found count is higher.
                        canFetchMore = favorites.size() < resp.getResult().getFound()
                                && !newItems.isEmpty();

                        if (!isFinishing()) {
                            showFavorites(true);
                        }
                        break;
                    case S_NOT_FOUND:
                        //no favorites => cannot fetch more, response is not an error
                        canFetchMore = false;
                        if (page == 1 && !isFinishing()) {
                            favorites = new ArrayList<>();
                            showFavorites(true);
                        }
                        break;
                    case S_ERROR:
                        if (!isFinishing()) {
                            //load cached favorites for the first page, if there are any
                            if (page == 1) {
                                List<AdItem> cached = model.loadFavoritesFromCache();
                                // A null cache leaves favorites null, so a later present() fetches
                                // again.
                                favorites = cached;
                                if (cached != null) {
                                    showFavorites(false);
                                }
                            }
                            view.showLoadingError();
                        }
                        break;
                    default:
                        if (!isFinishing()) {
                            view.handleError(resp.getStatus(), resp.getErrorBody());
                        }
                        break;
                }
            });
        }
    }

    /**
     * Refused while a page is loading, because the pending reply replaces or extends the list this
     * would edit.
     */
    void removeAdFromFav(AdItem item) {
        if (isLoading) {
            view.showInstantMessage(1000, R.string.remove_fav_not_ready_err);
            return;
        }
        view.callbacks().progressShow(R.string.loading);
        model.removeFromFavoritesRemote(item.getId(), resp -> {
            if (isFinishing()) return;
            view.callbacks().progressHide();
            // Cache and list change only when handleError reports nothing for this response.
            if (!view.handleError(resp.getStatus(), resp.getErrorBody())) {
                model.removeFromFavoritesCache(item.getId());

                // Removal relies on AdItem equality. The view refreshes only if the item was in
                // the list.
                if (favorites.remove(item)) {
                    showFavorites(false);
                }
            }
        });
    }

    /**
     * Clears the loading flag and cancels any pending request so that loadMoreFavorites is not
     * blocked by its guard. Then restarts from page 1.
     */
    void reloadFavorites() {
        if (isLoading) isLoading = false;
        if (currentRequest != null && !currentRequest.isCancelled()) {
            currentRequest.cancel();
            currentRequest = null;
        }

        page = 1;
        canFetchMore = true;
        loadMoreFavorites();
    }

    /**
     * Opens ads similar to a sold one. putOpt leaves out a null title. If the JSON cannot be
     * built, nothing opens.
     */
    void soldAdvertClicked(AdItem item) {
        JSONObject configuration;
        try {
            configuration = new JSONObject()
                    .put("method", "GET")
                    .put("link", DeepLink.SIMILAR_ADS_LINK(item.getId()))
                    .putOpt("title", item.getTitle())
                    .put("hint", view.getApplicationContext().getString(R.string.sold_ad_redirect));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        PageRequest pageRequest = RequestBuilder.makeDynamicAdvertList(configuration);

        view.openSoldAdvertSimilars(item, pageRequest);
    }
}
