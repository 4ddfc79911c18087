/*
 * Routes the network response for an image-order change to the images presenter's
 * onImagesOrderChangedResult, carrying no other state.
 */
package ng.jiji.app.pages.postad.presenters;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class BasePostAdImagesOrderCallback implements INetworkRequestCallback {

    public final BasePostAdImagesPresenter presenter;

    public BasePostAdImagesOrderCallback(BasePostAdImagesPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(NetworkResponse r) {
        // Only the response is forwarded; nothing else is stored.
        presenter.onImagesOrderChangedResult(r);
    }
}
