/*
 * Hands each result of the form submission request straight to the presenter's
 * handlePostFormResponse, leaving the interpretation of the response to the presenter.
 */
package ng.jiji.app.pages.blocked_user;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

final class PostFormCallback implements INetworkRequestCallback {

    private final SubmitDocumentsPresenter presenter;

    PostFormCallback(final SubmitDocumentsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResult(final NetworkResponse response) {
        presenter.handlePostFormResponse(response);
    }

}
