/*
 * Passes each result of the form-loading request unchanged to the presenter's
 * handleLoadFormResponse, so this class holds no state beyond the presenter it reports to.
 */
package ng.jiji.app.pages.blocked_user;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

final class LoadFormCallback implements INetworkRequestCallback {

    private final SubmitDocumentsPresenter presenter;

    LoadFormCallback(final SubmitDocumentsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResult(final NetworkResponse response) {
        presenter.handleLoadFormResponse(response);
    }

}
