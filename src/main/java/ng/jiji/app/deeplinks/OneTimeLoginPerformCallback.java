/*
 * Carries a weak reference and a base request callback into
 * DeeplinkProcessOneTimeLoginLinkTask._lambda$performOneTimeLogin$1 once the one-time login
 * request returns its NetworkResponse.
 */
package ng.jiji.app.deeplinks;

import java.lang.ref.WeakReference;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class OneTimeLoginPerformCallback implements INetworkRequestCallback {
    public final WeakReference reference;
    public final IBaseRequestCallback callback;

    public OneTimeLoginPerformCallback(WeakReference reference, IBaseRequestCallback callback) {
        this.reference = reference;
        this.callback = callback;
    }

    @Override
    public final void onResult(NetworkResponse response) {
        DeeplinkProcessOneTimeLoginLinkTask._lambda$performOneTimeLogin$1(reference, callback, response);
    }

    /**
     * A response that arrives as the generic IBaseResponse type goes to
     * INetworkRequestCallback$_CC.$default$onResult, not to the task method above.
     */
    @Override
    public void onResult(IBaseResponse response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
