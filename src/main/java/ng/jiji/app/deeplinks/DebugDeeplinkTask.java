/*
 * Signs in to a given account from a debug deeplink, optionally signing the current user out
 * first. `login` may call `logout` first, and the logout callback calls `login` again with
 * `logoutFirst` set to false, so that path runs once. A login counts as successful only after the
 * gateway answers and a session check succeeds; the user then sees the credentials in a short
 * message. The view is held weakly, so a closed screen gets no message.
 */
package ng.jiji.app.deeplinks;

import java.lang.ref.WeakReference;

import ng.jiji.app.R;
import ng.jiji.app.managers.ProfileManager;
import ng.jiji.app.pages.auth.ProfileAuthGateway;
import ng.jiji.app.windows.main.IMainContainerView;
import ng.jiji.bl_entities.response.BaseApiResponse;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

/**
 * Logs in as the user given by email/phone and password.
 *
 * If logout is requested first and a profile is present, the current user is logged out
 * and then logged in as the specified user.
 */
class DebugDeeplinkTask {

    /**
     * Weak, so a pending network callback does not keep a closed screen alive; each use reads it
     * again and may get null.
     */
    private final WeakReference<IMainContainerView> viewRef;
    private final ProfileManager profileManager;
    private final ProfileAuthGateway gateway;

    DebugDeeplinkTask(IMainContainerView view,
                      ProfileManager profileManager) {
        viewRef = new WeakReference<>(view);
        this.profileManager = profileManager;
        gateway = new ProfileAuthGateway();
    }

    void logout(INetworkRequestCallback<BaseApiResponse> callback) {
        profileManager.logout(viewRef.get(), callback);
    }

    void login(String emailOrPhone, String password, boolean logoutFirst) {

        if (logoutFirst && profileManager.hasProfile()) {

            // The callback ignores the logout result and retries with logoutFirst false, which
            // stops the recursion after one logout.
            logout(resp -> {
                login(emailOrPhone, password, false);
            });

            return;
        }

        gateway.profileLoginWithEmailOrPhone(emailOrPhone, password, (data, status) -> {

            // A missing "result" key reads as the empty string, so only an explicit "error" value
            // (any letter case) rejects the login.
            if (status == Status.S_OK &&
                    !JSON.optString(data, "result", "").equalsIgnoreCase("error")) {

                profileManager.checkSession(viewRef.get(), (res, status1) -> {

                    if (status1 == Status.S_OK) {

                        IMainContainerView mainContainerView = viewRef.get();

                        // The view may have been collected or be closing by the time both requests
                        // finish.
                        if (mainContainerView != null && !mainContainerView.isFinishing()) {

                            mainContainerView.showInstantMessage(2000,
                                    R.string.debug_login_tmpl, emailOrPhone, password);
                        }
                    }

                });

            }

        });

    }

}
