/*
 * Passes each network response unchanged to the SellerAdvertPresenter it was built with, calling
 * _lambda$loadSellerAds$19$SellerAdvertPresenter; no filtering or error handling happens here.
 */
package ng.jiji.app.pages.advert.presenters;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

final class SellerAdvertLoadAdsCallback implements INetworkRequestCallback {

    private final SellerAdvertPresenter presenter;

    SellerAdvertLoadAdsCallback(SellerAdvertPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(NetworkResponse response) {
        presenter._lambda$loadSellerAds$19$SellerAdvertPresenter(response);
    }
}
