/*
 * Adapts a network callback to a method of the ProfileHomePresenter given at construction, passing
 * each NetworkResponse straight through to it.
 */
package ng.jiji.app.pages.profile.profile;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final /* synthetic */ class _$$Lambda$ProfileHomePresenter$5FXZdBm9JMtTcXRPEoGuWbzwODI implements INetworkRequestCallback {
    /**
     * The presenter whose method receives every NetworkResponse delivered to this callback.
     */
    public final /* synthetic */ ProfileHomePresenter f$0;

    public /* synthetic */ _$$Lambda$ProfileHomePresenter$5FXZdBm9JMtTcXRPEoGuWbzwODI(ProfileHomePresenter profileHomePresenter) {
        this.f$0 = profileHomePresenter;
    }

    @Override // ng.jiji.networking.base.INetworkRequestCallback
    public final void onResult(NetworkResponse networkResponse) {
        this.f$0._lambda$checkCompanyDocumentsAndOpenDelivery$3$ProfileHomePresenter(networkResponse);
    }

    /**
     * The IBaseResponse overload does not touch the presenter. It delegates to the interface's
     * default handling in INetworkRequestCallback$_CC.
     */
    @Override
    public void onResult(IBaseResponse response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
