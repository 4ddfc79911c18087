/*
 * Data access for favorite ads, combining remote paging and removal with a local cache. The thread
 * annotations mark which calls must run on the main thread and which may run from any thread.
 */
package ng.jiji.app.pages.favorites;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.List;

import ng.jiji.app.pages.advert.model.ChangeFavoriteResponse;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.utils.interfaces.ICancellable;

interface IFavoritesModel {

    @AnyThread
    ICancellable loadFavoritesRemote(int page, int offset, INetworkRequestCallback<FavoriteAdsResponse> callback);

    /**
     * May return null, so callers must handle a missing cache separately from an empty list.
     */
    @Nullable
    List<AdItem> loadFavoritesFromCache();

    @NonNull
    List<AdItem> filterRemovedFavorites(List<AdItem> favorites);

    /**
     * The isFirstPage flag lets the cache tell the first page of results apart from later pages.
     */
    @UiThread
    void saveFavoritesToCache(List<AdItem> favorites, boolean isFirstPage);

    @UiThread
    void removeFromFavoritesRemote(long adId, INetworkRequestCallback<ChangeFavoriteResponse> callback);

    @UiThread
    void removeFromFavoritesCache(long id);
}
