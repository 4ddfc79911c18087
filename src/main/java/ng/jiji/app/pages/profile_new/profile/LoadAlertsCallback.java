/*
 * Network callback tied to one ProfileHomePresenter; when the request finishes it passes the
 * response to that presenter's onAlertsLoaded method.
 */
package ng.jiji.app.pages.profile_new.profile;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class LoadAlertsCallback implements INetworkRequestCallback {
    public final ProfileHomePresenter presenter;

    public LoadAlertsCallback(final ProfileHomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(final NetworkResponse networkResponse) {
        this.presenter.onAlertsLoaded(networkResponse);
    }
}
