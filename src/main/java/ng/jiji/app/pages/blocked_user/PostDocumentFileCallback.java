/*
 * Forwards the result of a document file upload to the presenter, together with the Uri captured
 * at construction, so the handler knows which attached file the response belongs to.
 */
package ng.jiji.app.pages.blocked_user;

import android.net.Uri;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

final class PostDocumentFileCallback implements INetworkRequestCallback {

    private final SubmitDocumentsPresenter presenter;
    private final Uri uri;

    PostDocumentFileCallback(final SubmitDocumentsPresenter presenter, final Uri uri) {
        this.presenter = presenter;
        this.uri = uri;
    }

    @Override
    public void onResult(final NetworkResponse response) {
        presenter.handlePostDocumentFileResponse(uri, response);
    }

}
