/*
 * Adapts a network callback to a method of the ProfileHomePresenter given at construction,
 * forwarding each NetworkResponse unchanged.
 */
package ng.jiji.app.pages.profile.profile;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final /* synthetic */ class _$$Lambda$ProfileHomePresenter$yGbpfUS_5h_P121NcI25_lDkShA implements INetworkRequestCallback {
    /**
     * The presenter that every NetworkResponse is forwarded to.
     */
    public final /* synthetic */ ProfileHomePresenter f$0;

    public /* synthetic */ _$$Lambda$ProfileHomePresenter$yGbpfUS_5h_P121NcI25_lDkShA(ProfileHomePresenter profileHomePresenter) {
        this.f$0 = profileHomePresenter;
    }

    @Override // ng.jiji.networking.base.INetworkRequestCallback
    public final void onResult(NetworkResponse networkResponse) {
        this.f$0._lambda$loadInfoFromServer$1$ProfileHomePresenter(networkResponse);
    }

    /**
     * The IBaseResponse overload bypasses the presenter and uses the interface's default handling
     * in INetworkRequestCallback$_CC.
     */
    @Override
    public void onResult(IBaseResponse response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
