/*
 * Forwards each network response, unchanged, to BaseAdvertRelatedAdsPresenter through
 * _lambda$loadRelatedAds$1$BaseAdvertRelatedAdsPresenter; the presenter given to the constructor
 * is the only state kept.
 */
package ng.jiji.app.pages.advert.presenters;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

final class BaseAdvertRelatedAdsCallback implements INetworkRequestCallback {

    private final BaseAdvertRelatedAdsPresenter presenter;

    BaseAdvertRelatedAdsCallback(BaseAdvertRelatedAdsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(NetworkResponse response) {
        presenter._lambda$loadRelatedAds$1$BaseAdvertRelatedAdsPresenter(response);
    }
}
