/*
 * Acts as a network request callback bound to one FilterPresenter. It passes each NetworkResponse
 * to the presenter's loadFiltersDynamicData handler. The IBaseResponse overload goes to the
 * default onResult supplied by INetworkRequestCallback$_CC.
 */
package ng.jiji.app.pages.search_filters;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class _$$Lambda$FilterPresenter$LgpL3TNeMGJ7WCtOFhrNnEJMVRE implements INetworkRequestCallback {
    public final FilterPresenter presenter;

    public _$$Lambda$FilterPresenter$LgpL3TNeMGJ7WCtOFhrNnEJMVRE(FilterPresenter presenter) {
        this.presenter = presenter;
    }

    public final void onResult(NetworkResponse response) {
        this.presenter._lambda$loadFiltersDynamicData$0$FilterPresenter(response);
    }

    public void onResult(IBaseResponse iBaseResponse) {
        INetworkRequestCallback$_CC.$default$onResult(this, iBaseResponse);
    }
}
