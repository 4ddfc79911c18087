/*
 * Relays the result of an advert load request to BaseAdvertPresenter, handing over the response
 * along with the advert id captured when this callback was built.
 */
package ng.jiji.app.pages.advert.presenters;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

final class BaseAdvertPresenterLoadAdvertCallback implements INetworkRequestCallback {

    private final BaseAdvertPresenter presenter;
    private final long advertId;

    BaseAdvertPresenterLoadAdvertCallback(BaseAdvertPresenter presenter, long advertId) {
        this.presenter = presenter;
        this.advertId = advertId;
    }

    @Override
    public final void onResult(NetworkResponse response) {
        presenter._lambda$loadAdvert$1$BaseAdvertPresenter(advertId, response);
    }
}
