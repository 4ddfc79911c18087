package ng.jiji.app.deeplinks;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.DeeplinkTaskRequest;
import ng.jiji.app.windows.main.IMainContainerView;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

/**
 * Sends the e-mail confirmation letter again, and tells the user the result.
 */
public class DeeplinkResendEmailTask {

    static void resendEmail(IMainContainerView view, DeeplinkTaskRequest task) {

        view.progressShow(R.string.loading);

        JijiApp.app().getApi().resendEmail((result, status) -> {
            try {
                view.progressHide();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // if view was finished (and dismissed) during network request - just leave
            if (view.isFinishing()) return;

            if (status != Status.S_OK) {
                view.getInstantMessageManager().showInstantMessage(1000, R.string.connection_error);
                return;
            }
            // The server's "message" wins when present. Otherwise the local string is used.
            String message = result == null ? null : JSON.optString(result, "message", null);
            if (message == null) {
                view.getInstantMessageManager().showInstantMessage(1000, R.string.confirmation_email_was_resent);
            } else {
                view.getInstantMessageManager().showInstantMessage(1000, message);
            }
        });
    }
}
