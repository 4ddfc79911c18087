/*
 * Wraps a network callback so that each result is handed, together with that wrapped callback, to
 * a static helper of AdvertRelatedAdsModel used for loading active ads.
 */
package ng.jiji.app.pages.advert.model;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class LoadMyActiveAdsCallback implements INetworkRequestCallback {
    public final INetworkRequestCallback callback;

    public LoadMyActiveAdsCallback(INetworkRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(NetworkResponse networkResponse) {
        AdvertRelatedAdsModel._lambda$loadMyActiveAds$0(this.callback, networkResponse);
    }
}
