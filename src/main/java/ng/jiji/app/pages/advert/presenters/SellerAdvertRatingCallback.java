/*
 * Passes each network response unchanged to the SellerAdvertPresenter it was built with, calling
 * _lambda$getRatingInfoFromServer$1$SellerAdvertPresenter; no filtering or error handling happens
 * here.
 */
package ng.jiji.app.pages.advert.presenters;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

final class SellerAdvertRatingCallback implements INetworkRequestCallback {

    private final SellerAdvertPresenter presenter;

    SellerAdvertRatingCallback(SellerAdvertPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(NetworkResponse response) {
        presenter._lambda$getRatingInfoFromServer$1$SellerAdvertPresenter(response);
    }
}
