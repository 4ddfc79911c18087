/*
 * Handles one-time links from emails: login/verification links under "otl", plus change-password
 * and account-deactivation pages. `processOneTimeLoginLink` routes by the first and last path
 * segments and the "url" query parameter. A one-time login opens the link on the site, then checks
 * the session. It compares the profile from before the request with the one after to pick a
 * message, sign-out or navigation. Deactivation opens its link and then logs the user out. Every
 * network path hides progress through `dismissProgress` before calling back, and each callback
 * returns early when the weakly held view is gone or finishing.
 */
package ng.jiji.app.deeplinks;

import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.List;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.windows.dialogs.BaseDialogFragment;
import ng.jiji.app.windows.main.IMainContainerView;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.Status;

public class DeeplinkProcessOneTimeLoginLinkTask {

    /**
     * Opens the given link inside an in-app web page titled with the change-password string.
     */
    private static void processChangePassword(IMainContainerView view, String url) {

        // make sure that view is alive
        if (view == null || view.isFinishing()) return;

        // navigate forward
        view.getRouter().open( RequestBuilder.makeLinkedWebPage(url,
                view.getApplicationContext().getString(R.string.change_password)) );

    }

    /**
     * Reports its outcome through `callback`: a new "ok" response when the session check succeeds,
     * otherwise the raw site response.
     */
    private static void performOneTimeLogin(IMainContainerView view,
                                            Uri uri,
                                            IBaseRequestCallback<String> callback) {

        // show progress
        if (!view.isFinishing()) view.progressShow(R.string.loading);

        // keep weak referense
        WeakReference<IMainContainerView> viewRef = new WeakReference<>(view);

        // open the one-time link
        JijiApp.app().getApi().getSiteUrl(uri.toString(), response -> {

            try {

                // Redirects and other codes below 400 count as success as well as a successful
                // response, e.g. a 302 goes on to the session check.
                if (response.isSuccess() || response.getStatusCode() < 400) {

                    // check if user is really authenticated
                    JijiApp.app().getProfileManager().checkSession(viewRef.get(), (data, status) -> {

                        // hide progress
                        dismissProgress(viewRef.get());

                        // The session check decides the outcome, since a 2xx or 3xx from the link
                        // alone does not prove the user is signed in.
                        callback.onResult(new NetworkResponse<>(status == Status.S_OK ? "ok" : null));
                    });

                    return;
                }

            } catch (Exception e) {
                // An exception here is logged as non-fatal, and control falls through to pass the
                // original response back.
                JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
            }

            // hide progress
            dismissProgress(viewRef.get());

            callback.onResult(response);
        });
    }

    static void processOneTimeLoginLink(IMainContainerView view, Uri uri) {

        // get first and last path segments of the link
        List<String> pathSegments = uri.getPathSegments();
        // An empty path yields "" for both segments, which matches no branch and ends at the
        // generic web page.
        String p1 = pathSegments.size() > 0 ? pathSegments.get(0) : "";
        String p2 = pathSegments.size() > 0 ? pathSegments.get(pathSegments.size() - 1) : "";

        // keep weak reference
        WeakReference<IMainContainerView> viewRef = new WeakReference<>(view);

        // service "otl" is one-time-verification
        if ("otl".equals(p1)) {

            // Captured before the request so the profile afterwards can be compared with it.
            Profile oldProfile = JijiApp.app().getProfileManager().getProfile();

            String url = uri.getQueryParameter("url");

            // Links that only wrap a change-password or deactivation page skip the one-time login.
            if (url != null) {

                // need to change password
                if (url.contains("change-password.html")) {

                    processChangePassword(view, uri.toString());

                    return;
                }

                // need to deactivate account
                if (url.contains("account-deactivate.html")) {

                    processDeactivateAccount(view, url);

                    return;
                }

            }

            // perform one time login
            performOneTimeLogin(view, uri, result -> {

                // if view was finished (and dismissed) during network request - just leave
                IMainContainerView view1 = viewRef.get();
                // Nothing is shown if the screen closed while the requests were running.
                if (view1 == null || view1.isFinishing()) return;

                if (!result.isSuccess()) {

                    // show connectivity error
                    BaseDialogFragment.alert((Context) view1, "Connection error! Please try again later.", R.drawable.email);

                } else {

                    Profile newProfile = JijiApp.app().getProfileManager().getProfile();

                    // Three cases follow: no profile before, a profile lost afterwards, or a
                    // profile both times.
                    if (oldProfile == null) { // there was no profile

                        BaseDialogFragment.alert((Context) view1, "Verification has been completed successfully!", R.drawable.email);

                        // the profile is still null - perform logout
                        if (newProfile == null)
                            JijiApp.app().getProfileManager().logout(view1, resp -> {});

                    } else if (newProfile == null) {

                        BaseDialogFragment.alert((Context) view1, "You have signed out of account!", R.drawable.email);

                        JijiApp.app().getProfileManager().logout(view1, resp -> {});

                        // navigate forward
                        view1.getRouter().openWithAnim(RequestBuilder.makeHome(),
                                NavigationParams.CLEAR_HISTORY());

                    } else {

                        // Only a change from unconfirmed to confirmed email counts as
                        // confirmation; otherwise the generic success message is shown.
                        if (newProfile.isEmailConfirmed() && !oldProfile.isEmailConfirmed()) {

                            BaseDialogFragment.alert((Context) view1, "Email has been confirmed successfully!", R.drawable.email);

                            // we have to manually refresh some pages - let's do it
                            PageRequest currRequest = view1.getRouter().currentRequest();

                            // if currently on "my ads" or "settings" or "profile" or "profile V2" - refresh "profile"
                            if (currRequest.layout_2 == R.layout.fragment_my_ads ||
                                    currRequest.layout_2 == R.layout.fragment_user_settings ||
                                    currRequest.layout_2 == R.layout.fragment_user_settings_list ||
                                    currRequest.layout_2 == R.layout.fragment_profile_home ||
                                    currRequest.layout_2 == R.layout.fragment_profile_home_v2) {

                                // navigate forward
                                view1.getRouter().openWithAnim(RequestBuilder.makeProfileHome(),
                                        NavigationParams.REPLACE());
                            }

                        } else {

                            // by default just say verification has been completed successfully
                            BaseDialogFragment.alert((Context) view1, "Verification has been completed successfully!", R.drawable.email);
                        }

                    }
                }

            });

            // one-time-login has done
            return;

        }

        // Non-"otl" links are matched on their last segment, e.g. /account/change-password.html
        // goes to the change-password page.
        switch (p2) {

            case "change-password.html":
                processChangePassword(view, uri.toString());
                return;

            case "account-deactivate.html":
                processDeactivateAccount(view, uri.toString());
                return;

        }

        // on default - we should go to web page
        view.getRouter().open( RequestBuilder.makeLinkedWebPage(uri.toString(), "Action is required") );
    }

    /**
     * Success needs only a status below 400; the user is then logged out and the callback gets a
     * new "ok" response.
     */
    private static void deactivateAccount(IMainContainerView view,
                                          String url,
                                          IBaseRequestCallback<String> callback) {

        // show progress
        if (!view.isFinishing()) view.progressShow(R.string.account_deactivation);

        // keep weak referense
        WeakReference<IMainContainerView> viewRef = new WeakReference<>(view);

        // open the deactivation link
        JijiApp.app().getApi().getSiteUrl(url, response -> {

            // A failed response is passed to the callback unchanged after progress is hidden.
            if (response.isSuccess() || response.getStatusCode() < 400) {

                // logout the user
                JijiApp.app().getProfileManager().logout(view, result -> {

                    // hide progress
                    dismissProgress(viewRef.get());

                    callback.onResult(new NetworkResponse<>("ok"));
                });

                return;
            }

            dismissProgress(viewRef.get());

            callback.onResult(response);
        });
    }

    /**
     * On success the user gets an alert and a home screen with history cleared; on failure only an
     * error alert.
     */
    private static void processDeactivateAccount(IMainContainerView view, String url) {

        // keep weak referense
        WeakReference<IMainContainerView> viewRef = new WeakReference<>(view);

        // deactivate account
        deactivateAccount(view, url, result -> {

            // if view was finished (and dismissed) during network request - just leave
            IMainContainerView view1 = viewRef.get();
            if (view1 == null || view1.isFinishing()) return;

            BaseDialogFragment.alert((Context) view1, result.isSuccess() ?
                                "Your account has been deactivated!" :
                                "Connection error! Please try again later.",
                    R.drawable.delete_account);

            if (result.isSuccess())
                // navigate forward
                view1.getRouter().openWithAnim(RequestBuilder.makeHome(),
                        NavigationParams.CLEAR_HISTORY());
        });
    }

    /**
     * Accepts null and finishing views; exceptions from hiding progress are printed so callbacks
     * still run.
     */
    static void dismissProgress(IMainContainerView view) {
        // hide progress
        try {
            if (view != null && !view.isFinishing())
                view.progressHide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
