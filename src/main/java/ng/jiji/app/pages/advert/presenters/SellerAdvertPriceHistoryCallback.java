/*
 * Passes each network response unchanged to the SellerAdvertPresenter it was built with, calling
 * _lambda$openPriceHistory$15$SellerAdvertPresenter; no filtering or error handling happens here.
 */
package ng.jiji.app.pages.advert.presenters;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

final class SellerAdvertPriceHistoryCallback implements INetworkRequestCallback {

    private final SellerAdvertPresenter presenter;

    SellerAdvertPriceHistoryCallback(SellerAdvertPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(NetworkResponse response) {
        presenter._lambda$openPriceHistory$15$SellerAdvertPresenter(response);
    }
}
