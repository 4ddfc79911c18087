/*
 * Network callback that holds no state. Each NetworkResponse goes to a static ProfileHomePresenter
 * method, so one shared instance serves all callers.
 */
package ng.jiji.app.pages.profile.profile;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final /* synthetic */ class _$$Lambda$ProfileHomePresenter$P5mGLfkqfOcYBmmGWiGVkQOYQz0 implements INetworkRequestCallback {
    /**
     * A single shared instance, made possible by the private constructor and the absence of
     * fields.
     */
    public static final /* synthetic */ _$$Lambda$ProfileHomePresenter$P5mGLfkqfOcYBmmGWiGVkQOYQz0 INSTANCE = new _$$Lambda$ProfileHomePresenter$P5mGLfkqfOcYBmmGWiGVkQOYQz0();

    private /* synthetic */ _$$Lambda$ProfileHomePresenter$P5mGLfkqfOcYBmmGWiGVkQOYQz0() {
    }

    @Override // ng.jiji.networking.base.INetworkRequestCallback
    public final void onResult(NetworkResponse networkResponse) {
        ProfileHomePresenter._lambda$closeAlert$8(networkResponse);
    }

    /**
     * The IBaseResponse overload only delegates to the interface's default handling in
     * INetworkRequestCallback$_CC.
     */
    @Override
    public void onResult(IBaseResponse response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
