/*
 * Stateless callback that passes a NetworkResponse straight to
 * DeeplinkProcessOneTimeLoginLinkTask._lambda$processOneTimeLoginLink$3.
 */
package ng.jiji.app.deeplinks;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class ProcessOneTimeLoginLinkCallback implements INetworkRequestCallback {

    /**
     * It has no fields and a private constructor, so this one shared instance can serve every
     * request; nothing differs from one use to the next.
     */
    public static final ProcessOneTimeLoginLinkCallback INSTANCE = new ProcessOneTimeLoginLinkCallback();

    private ProcessOneTimeLoginLinkCallback() {
    }

    @Override
    public final void onResult(NetworkResponse response) {
        DeeplinkProcessOneTimeLoginLinkTask._lambda$processOneTimeLoginLink$3(response);
    }

    @Override
    public void onResult(IBaseResponse response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
