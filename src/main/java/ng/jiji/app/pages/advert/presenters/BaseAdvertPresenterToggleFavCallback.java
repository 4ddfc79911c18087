/*
 * Relays each network response it receives straight to the presenter's
 * _lambda$toggleFav$4$BaseAdvertPresenter method, keeping no state beyond the presenter reference
 * and adding no handling of its own.
 */
package ng.jiji.app.pages.advert.presenters;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

final class BaseAdvertPresenterToggleFavCallback implements INetworkRequestCallback {

    private final BaseAdvertPresenter presenter;

    BaseAdvertPresenterToggleFavCallback(BaseAdvertPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(NetworkResponse response) {
        presenter._lambda$toggleFav$4$BaseAdvertPresenter(response);
    }
}
