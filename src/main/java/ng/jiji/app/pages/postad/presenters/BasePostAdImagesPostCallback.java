/*
 * Routes the network response for an images-page post to the images presenter's onPostResult,
 * carrying no other state.
 */
package ng.jiji.app.pages.postad.presenters;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class BasePostAdImagesPostCallback implements INetworkRequestCallback {

    public final BasePostAdImagesPresenter presenter;

    public BasePostAdImagesPostCallback(BasePostAdImagesPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(NetworkResponse r) {
        // Only the response is forwarded; nothing else is stored.
        presenter.onPostResult(r);
    }
}
