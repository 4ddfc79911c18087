/*
 * One stateless shared callback that passes each finished network response to the static
 * ProfileHomePresenter.onAlertClosed handler, so it needs no presenter reference.
 */
package ng.jiji.app.pages.profile_new.profile;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class CloseAlertCallback implements INetworkRequestCallback {
    public static final CloseAlertCallback INSTANCE;

    private CloseAlertCallback() { }

    static {
        INSTANCE = new CloseAlertCallback();
    }

    @Override
    public final void onResult(final NetworkResponse networkResponse) {
        ProfileHomePresenter.onAlertClosed(networkResponse);
    }
}
