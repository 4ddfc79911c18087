/*
 * Network side of the favorites page: fetches one page of favorite ads and removes a single ad
 * from favorites.
 */
package ng.jiji.app.pages.favorites;

import androidx.annotation.AnyThread;

import ng.jiji.app.pages.advert.model.ChangeFavoriteResponse;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.utils.interfaces.ICancellable;

interface IFavoriteAdsGateway {

    /**
     * Returns a handle so that a pending page load can be cancelled.
     */
    @AnyThread
    ICancellable loadFavorites(int page, int offset, INetworkRequestCallback<FavoriteAdsResponse> callback);

    @AnyThread
    void removeFromFavorites(long adId, INetworkRequestCallback<ChangeFavoriteResponse> callback);

}
