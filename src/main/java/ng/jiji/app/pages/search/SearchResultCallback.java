/*
 * Adapts the network callback interface to the search presenter: a typed NetworkResponse is passed
 * straight to the presenter's search-result handler, while the IBaseResponse overload is routed to
 * the interface's default onResult through its companion helper class.
 */
package ng.jiji.app.pages.search;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class SearchResultCallback implements INetworkRequestCallback {
    public final SearchAdsPresenter presenter;

    @Override // ng.jiji.networking.base.INetworkRequestCallback
    public void onResult(IBaseResponse iBaseResponse) {
        INetworkRequestCallback$_CC.$default$onResult(this, iBaseResponse);
    }

    public SearchResultCallback(SearchAdsPresenter searchAdsPresenter) {
        this.presenter = searchAdsPresenter;
    }

    @Override // ng.jiji.networking.base.INetworkRequestCallback
    public final void onResult(NetworkResponse networkResponse) {
        this.presenter._lambda$search$2$SearchAdsPresenter(networkResponse);
    }
}
