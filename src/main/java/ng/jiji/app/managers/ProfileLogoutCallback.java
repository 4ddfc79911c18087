/*
 * Holds the navigation callbacks, context and outer callback captured at construction. When the
 * network response arrives, it hands all of them to ProfileManager.
 */
package ng.jiji.app.managers;

import android.content.Context;

import ng.jiji.app.NavigateCallbacks;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final /* synthetic */ class ProfileLogoutCallback implements INetworkRequestCallback {
    public final ProfileManager manager;
    public final NavigateCallbacks callbacks;
    public final Context context;
    public final INetworkRequestCallback callback;

    public ProfileLogoutCallback(final ProfileManager profileManager, final NavigateCallbacks navigateCallbacks, final Context context, final INetworkRequestCallback iNetworkRequestCallback) {
        manager = profileManager;
        callbacks = navigateCallbacks;
        this.context = context;
        callback = iNetworkRequestCallback;
    }

    /**
     * Hands all three captured values and the response to _lambda$logout$3$ProfileManager, in
     * constructor order. The outer callback is passed on, not invoked here, so whether it runs
     * depends on that method.
     */
    @Override // ng.jiji.networking.base.INetworkRequestCallback
    public final void onResult(NetworkResponse networkResponse) {
        manager._lambda$logout$3$ProfileManager(callbacks, context, callback, networkResponse);
    }

    /**
     * The IBaseResponse overload goes to the interface default through INetworkRequestCallback$_CC
     * instead of the ProfileManager handler.
     */
    @Override // ng.jiji.networking.base.INetworkRequestCallback
    public void onResult(IBaseResponse response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
