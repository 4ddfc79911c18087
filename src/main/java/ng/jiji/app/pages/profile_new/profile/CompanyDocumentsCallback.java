/*
 * Network callback tied to one ProfileHomePresenter; when the request finishes it passes the
 * response to that presenter's onCompanyDocumentsChecked method.
 */
package ng.jiji.app.pages.profile_new.profile;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class CompanyDocumentsCallback implements INetworkRequestCallback {
    public final ProfileHomePresenter presenter;

    public CompanyDocumentsCallback(final ProfileHomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(final NetworkResponse networkResponse) {
        this.presenter.onCompanyDocumentsChecked(networkResponse);
    }
}
