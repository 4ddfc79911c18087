/*
 * Turns a network response into a call on AdvertManager, together with the ad item and OnTopResult
 * captured at construction.
 */
package ng.jiji.app.managers;

import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final /* synthetic */ class AdvertTopCallback implements INetworkRequestCallback {
    public final AdvertManager manager;
    public final AdItem item;
    public final AdvertManager.OnTopResult result;

    public AdvertTopCallback(final AdvertManager advertManager, final AdItem adItem, final AdvertManager.OnTopResult onTopResult) {
        manager = advertManager;
        item = adItem;
        result = onTopResult;
    }

    /**
     * Passes the stored item and result handler, plus the response, to
     * _lambda$topAd$6$AdvertManager. Any handling of the response happens there.
     */
    @Override // ng.jiji.networking.base.INetworkRequestCallback
    public final void onResult(NetworkResponse networkResponse) {
        manager._lambda$topAd$6$AdvertManager(item, result, networkResponse);
    }

    /**
     * The IBaseResponse overload is not specialised and falls back to the interface default
     * through INetworkRequestCallback$_CC.
     */
    @Override // ng.jiji.networking.base.INetworkRequestCallback
    public void onResult(IBaseResponse response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
