/*
 * Stateless callback that hands a NetworkResponse to
 * DeeplinkProcessOneTimeLoginLinkTask._lambda$processOneTimeLoginLink$2; it mirrors
 * ProcessOneTimeLoginLinkCallback but calls a different task method.
 */
package ng.jiji.app.deeplinks;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class ProcessOneTimeLoginLinkSecondCallback implements INetworkRequestCallback {

    /**
     * Shared single instance: the class holds no state, so one object is reused, and the private
     * constructor prevents others from being made.
     */
    public static final ProcessOneTimeLoginLinkSecondCallback INSTANCE = new ProcessOneTimeLoginLinkSecondCallback();

    private ProcessOneTimeLoginLinkSecondCallback() {
    }

    @Override
    public final void onResult(NetworkResponse response) {
        DeeplinkProcessOneTimeLoginLinkTask._lambda$processOneTimeLoginLink$2(response);
    }

    @Override
    public void onResult(IBaseResponse response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
