/*
 * Works like OneTimeLoginDeactivateCallback but also carries an IMainContainerView; when the
 * result arrives it passes the view, the weak reference, the callback and the response, in that
 * order, to _lambda$deactivateAccount$6.
 */
package ng.jiji.app.deeplinks;

import java.lang.ref.WeakReference;

import ng.jiji.app.windows.main.IMainContainerView;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class OneTimeLoginDeactivateViewCallback implements INetworkRequestCallback {
    /**
     * Held strongly, unlike the weakly referenced value beside it, so the view stays reachable for
     * as long as this callback is.
     */
    public final IMainContainerView view;
    public final WeakReference reference;
    public final IBaseRequestCallback callback;

    public OneTimeLoginDeactivateViewCallback(IMainContainerView view, WeakReference reference, IBaseRequestCallback callback) {
        this.view = view;
        this.reference = reference;
        this.callback = callback;
    }

    @Override
    public final void onResult(NetworkResponse response) {
        DeeplinkProcessOneTimeLoginLinkTask._lambda$deactivateAccount$6(view, reference, callback, response);
    }

    @Override
    public void onResult(IBaseResponse response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
