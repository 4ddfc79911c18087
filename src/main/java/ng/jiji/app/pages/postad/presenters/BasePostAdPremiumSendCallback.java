/*
 * Remembers which advert a send request was for and forwards that id with the network response to
 * the premium presenter's onSendAdvertResult.
 */
package ng.jiji.app.pages.postad.presenters;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class BasePostAdPremiumSendCallback implements INetworkRequestCallback {

    public final BasePostAdPremiumPresenter presenter;
    /**
     * Fixed at construction and passed back unchanged with the response.
     */
    public final int advertId;

    public BasePostAdPremiumSendCallback(
            BasePostAdPremiumPresenter presenter, int advertId
    ) {
        this.presenter = presenter;
        this.advertId = advertId;
    }

    @Override
    public final void onResult(NetworkResponse r) {
        presenter.onSendAdvertResult(advertId, r);
    }
}
