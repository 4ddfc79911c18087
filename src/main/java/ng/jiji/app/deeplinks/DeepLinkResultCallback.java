/*
 * Routes a network response to DeepLink._lambda$performTask$0, along with the weak reference held
 * since construction.
 */
package ng.jiji.app.deeplinks;

import java.lang.ref.WeakReference;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class DeepLinkResultCallback implements INetworkRequestCallback {
    /**
     * Kept as a WeakReference, so this pending callback does not by itself keep the referent
     * reachable, and the target may find it cleared.
     */
    public final WeakReference reference;

    public DeepLinkResultCallback(WeakReference reference) {
        this.reference = reference;
    }

    @Override
    public final void onResult(NetworkResponse response) {
        DeepLink._lambda$performTask$0(reference, response);
    }

    @Override
    public void onResult(IBaseResponse response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
