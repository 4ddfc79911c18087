/*
 * Forwards the response of a deactivation request to
 * DeeplinkProcessOneTimeLoginLinkTask._lambda$deactivateAccount$5, together with the weak
 * reference and the base request callback captured when the request was built.
 */
package ng.jiji.app.deeplinks;

import java.lang.ref.WeakReference;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class OneTimeLoginDeactivateCallback implements INetworkRequestCallback {
    public final WeakReference reference;
    public final IBaseRequestCallback callback;

    public OneTimeLoginDeactivateCallback(WeakReference reference, IBaseRequestCallback callback) {
        this.reference = reference;
        this.callback = callback;
    }

    @Override
    public final void onResult(NetworkResponse response) {
        // Both captured values are passed unchanged; the weak reference is not dereferenced here,
        // so a cleared referent is left for the target to handle.
        DeeplinkProcessOneTimeLoginLinkTask._lambda$deactivateAccount$5(reference, callback, response);
    }

    @Override
    public void onResult(IBaseResponse response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
