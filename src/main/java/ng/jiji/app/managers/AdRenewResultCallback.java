/*
 * Forwards each network response to an AdvertManager$1 instance, along with the ad item and renew
 * listener captured when the callback was built.
 */
package ng.jiji.app.managers;

import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final /* synthetic */ class AdRenewResultCallback implements INetworkRequestCallback {
    public final AdvertManager$1 owner;
    public final AdItem item;
    public final AdvertManager.OnRenewAdResultListener listener;

    public AdRenewResultCallback(final AdvertManager$1 owner, final AdItem adItem, final AdvertManager.OnRenewAdResultListener onRenewAdResultListener) {
        this.owner = owner;
        item = adItem;
        listener = onRenewAdResultListener;
    }

    /**
     * Adds no logic of its own. The stored item and listener reach
     * _lambda$onFinish$0$AdvertManager$1 unchanged, in the same order as the constructor
     * arguments.
     */
    @Override // ng.jiji.networking.base.INetworkRequestCallback
    public final void onResult(NetworkResponse networkResponse) {
        owner._lambda$onFinish$0$AdvertManager$1(item, listener, networkResponse);
    }

    /**
     * The IBaseResponse overload is routed to the interface's shared default through
     * INetworkRequestCallback$_CC.
     */
    @Override // ng.jiji.networking.base.INetworkRequestCallback
    public void onResult(IBaseResponse response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
