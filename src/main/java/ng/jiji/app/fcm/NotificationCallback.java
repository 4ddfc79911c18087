/*
 * A network request callback that keeps the navigation callbacks, the JSON payload and the
 * notification it was built with, and passes them along with the response to NotificationUtils
 * when the request finishes.
 */
package ng.jiji.app.fcm;

import ng.jiji.app.NavigateCallbacks;
import ng.jiji.bl_entities.notification.Notification;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

import org.json.JSONObject;

public final class NotificationCallback implements INetworkRequestCallback {
    public final NavigateCallbacks navigateCallbacks;
    public final JSONObject json;
    public final Notification notification;

    public NotificationCallback(NavigateCallbacks navigateCallbacks, JSONObject object, Notification notification) {
        this.navigateCallbacks = navigateCallbacks;
        this.json = object;
        this.notification = notification;
    }

    @Override
    public final void onResult(NetworkResponse networkResponse) {
        // All handling happens in the static helper; this class only carries the three values it
        // needs.
        NotificationUtils._lambda$downloadListAndOpenFirstAdvert$2(this.navigateCallbacks, this.json, this.notification, networkResponse);
    }
}
