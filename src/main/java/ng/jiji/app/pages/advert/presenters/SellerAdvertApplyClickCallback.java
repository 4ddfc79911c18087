/*
 * Passes each network response unchanged to the SellerAdvertPresenter it was built with, calling
 * _lambda$applyClick$8$SellerAdvertPresenter; no filtering or error handling happens here.
 */
package ng.jiji.app.pages.advert.presenters;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

final class SellerAdvertApplyClickCallback implements INetworkRequestCallback {

    private final SellerAdvertPresenter presenter;

    SellerAdvertApplyClickCallback(SellerAdvertPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(NetworkResponse response) {
        presenter._lambda$applyClick$8$SellerAdvertPresenter(response);
    }
}
