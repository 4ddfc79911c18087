/*
 * Routes a recommended-ads network response to HomePresenter's
 * _lambda$loadRecommendedAds$2$HomePresenter, holding only the presenter it was built with. The
 * IBaseResponse overload is passed unchanged to INetworkRequestCallback$_CC.$default$onResult.
 */
package ng.jiji.app.pages.home;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class HomeRecommendedAdsCallback implements INetworkRequestCallback {
    public final HomePresenter presenter;

    public HomeRecommendedAdsCallback(HomePresenter homePresenter) {
        this.presenter = homePresenter;
    }

    @Override // ng.jiji.networking.base.INetworkRequestCallback
    public final void onResult(NetworkResponse networkResponse) {
        this.presenter._lambda$loadRecommendedAds$2$HomePresenter(networkResponse);
    }

    @Override // ng.jiji.networking.base.INetworkRequestCallback
    public void onResult(IBaseResponse iBaseResponse) {
        INetworkRequestCallback$_CC.$default$onResult(this, iBaseResponse);
    }
}
