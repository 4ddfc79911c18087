/*
 * Redeems an auto-login code from a deeplink and sends the user to change their password. The code
 * is sent with the device push token while a progress indicator is shown. When the server accepts
 * it, a session check loads the profile. After that, a greeting with the user's name appears and
 * the change-password page opens.
 */
package ng.jiji.app.deeplinks;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.windows.main.IMainContainerView;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

public class DeeplinkAutoLoginTask {

    /**
     * The lambdas capture the view strongly, so it lives until the request finishes; `isFinishing`
     * is the only guard.
     */
    static void processAutoLogin(IMainContainerView view, String code) {

        view.progressShow(R.string.checking_autologin_code);

        JijiApp.app().getApi().autoLoginByCode(code,
                JijiApp.app().getDeviceIDProvider().getPushToken(), (result, status) -> {

            // Hiding progress may throw on a view that is going away; the error is only printed so
            // the checks below still run.
            try {
                view.progressHide();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // if view was finished (and dismissed) during network request - just leave
            if (view.isFinishing()) return;

            if (status != Status.S_OK) {
                view.getInstantMessageManager().showInstantMessage(
                        1000, R.string.connection_error);
                return;
            }

            try {

                // A response without a "status" key is treated as success; only a present value
                // other than "ok" rejects the code.
                if (result.has("status") &&
                        !result.getString("status").equals("ok")) {

                    view.getInstantMessageManager().showInstantMessage(
                            2000, R.string.invalid_autologin_code);

                    return;
                }

                JijiApp.app().getProfileManager().checkSession(view, (result1, status1) -> {
                    if (status1 == Status.S_OK) {

                        // The fallback "guest" stays if settings are missing or reading a name
                        // throws.
                        String name = "guest";

                        if (result1.has("settings")) {
                            try {
                                JSONObject settings = result1.getJSONObject("settings");
                                // first_name wins when it exists and is not JSON null, otherwise
                                // last_name; for {"first_name": null, "last_name": "Obi"} the
                                // greeting uses "Obi".
                                name = settings.has("first_name") && !settings.isNull("first_name") ?
                                        settings.getString("first_name") : settings.getString("last_name");
                            } catch (Exception ignore) {}
                        }

                        view.getInstantMessageManager().showInstantMessage(
                                2000, R.string.change_password_invitation_tmpl, name);

                        // navigate forward
                        view.getRouter().open( RequestBuilder.makeSettingsChangePassword() );

                    }
                });

            } catch (Exception e) { e.printStackTrace(); }

        });
    }

}
