/*
 * Routes the network response for leaving the premium page to the premium presenter's
 * onLeavePageResult, with no other state.
 */
package ng.jiji.app.pages.postad.presenters;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class BasePostAdPremiumLeaveCallback implements INetworkRequestCallback {

    public final BasePostAdPremiumPresenter presenter;

    public BasePostAdPremiumLeaveCallback(BasePostAdPremiumPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(NetworkResponse r) {
        // Only the response is forwarded; nothing else is stored.
        presenter.onLeavePageResult(r);
    }
}
