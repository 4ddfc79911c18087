/*
 * Keeps the page request and index a use-top request was made with, then forwards both with the
 * network response to the premium presenter's onUseTopOnPostResult.
 */
package ng.jiji.app.pages.postad.presenters;

import ng.jiji.app.api.PageRequest;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class BasePostAdPremiumUseTopCallback implements INetworkRequestCallback {

    public final BasePostAdPremiumPresenter presenter;
    public final PageRequest request;
    /**
     * Passed through as given; this class does not check its range.
     */
    public final int index;

    public BasePostAdPremiumUseTopCallback(
            BasePostAdPremiumPresenter presenter,
            PageRequest request, int index
    ) {
        this.presenter = presenter;
        this.request = request;
        this.index = index;
    }

    @Override
    public final void onResult(NetworkResponse r) {
        presenter.onUseTopOnPostResult(request, index, r);
    }
}
