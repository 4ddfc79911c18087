package ng.jiji.app.windows.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.SignInCredential;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.UserAction;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.DeeplinkTaskRequest;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.config.Flags;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.config.identity.DeviceInfoPrefs;
import ng.jiji.app.deeplinks.DeepLink;
import ng.jiji.app.fcm.UtilGCM;
import ng.jiji.app.managers.UpdateAppManager;
import ng.jiji.app.navigation.IRouter;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.auth.ProfileAuthGateway;
import ng.jiji.app.pages.auth.ProfileFieldType;
import ng.jiji.app.presentation.RegionSuggestionPresenter;
import ng.jiji.app.receivers.InstallReferrerParams;
import ng.jiji.app.storage.managers.IDBUpdateManager;
import ng.jiji.bl_entities.profile.BlockedInfo;
import ng.jiji.bl_entities.response.BaseActionApiResponse;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.presentations.AppFeature;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.Strings;
import ng.jiji.utils.threads.Threads;

import org.json.JSONObject;

public class MainContainerPresenter implements IMainContainerPresenter {

    @Inject
    IMainContainerView view;
    @Inject
    IRouter router;
    @Inject
    Context appContext;

    @Inject
    MainContainerPresenter() {
    }

    @Override
    public void presentRestoredState(Bundle savedInstanceState, PageRequest currentPageRequest) {
        if (currentPageRequest != null) {
            PageRequest backRequest = router.backRequest();
            // The restored page is pushed only when the top of the back stack is not already on
            // the same layout, so it is not stacked twice.
            if (backRequest == null || backRequest.layout_2 != currentPageRequest.layout_2) {
                router.addToStack(currentPageRequest);
            }
            view.restorePageBars();
        } else {
            // With no page to restore, the start page replaces whatever is shown.
            getRouter().openWithAnim(router.startRequest(), NavigationParams.REPLACE());
        }
        view.setupAppUIForProfile(JijiApp.app().getProfileManager().getProfile());
    }

    @Override
    public void presentInitialState(Intent intent) {
        UpdateAppManager.checkIfNewVersionAvailable(appContext, view);
        for (IDBUpdateManager manager : JijiApp.app().getDBUpdateManagers()) {
            if (manager.isDataExpired()) {
                manager.updateData();
            }
        }
        SharedPreferences sp = view.getSharedPreferences();

        // The device rating event is logged at most once, only for a positive rating. The
        // "tracked_rating" key is written after logging.
        if (DeviceInfoPrefs.emulatorRating() > 0 && !sp.contains("tracked_rating")) {
            // tracking device info once
            int rating = DeviceInfoPrefs.emulatorRating();
            String deviceInfo = Strings.join(";", new String[]{
                    Build.PRODUCT,
                    Build.MANUFACTURER,
                    Build.BRAND,
                    Build.DEVICE,
                    Build.MODEL,
                    Build.HARDWARE,
                    Build.FINGERPRINT
            });
            JijiApp.app().getEventsManager().log(
                    new Event.DeviceRating(rating, deviceInfo));
            sp.edit().putBoolean("tracked_rating", true).apply();
        }

        // The first-launch event is logged once, keyed on "user_tracked_install".
        if (!sp.getBoolean("user_tracked_install", false)) {
            JijiApp.app().getEventsManager().log(Event.FirstLaunch.INSTANCE);
            sp.edit().putBoolean("user_tracked_install", true).apply();
        }

        if (intent != null) {
            handleIntent(intent);
        }

        getRouter().openWithAnim(router.startRequest(), NavigationParams.REPLACE());
        view.setupAppUIForProfile(JijiApp.app().getProfileManager().getProfile());
    }

    @Override
    public void handleAppStarted() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        trackInstallParamsOnce(sp);
        // Short-circuit order matters. The region suggestion is tried only when this is not the
        // first launch. If either of them shows something, the remaining prompts (play services,
        // feature tips, one-tap) are skipped for this start.
        if (!performFirstAppLaunchOnce(sp) && !performUserRegionSuggestionOnce(sp)) {
            boolean featurePresentationShown = false;
            {
                SharedPreferences.Editor spEdit = sp.edit();

                { // user region suggested once
                    // A region saved by other means marks the suggestion as done. This covers the
                    // case where performUserRegionSuggestionOnce skipped it because its flag was
                    // inactive.
                    int userRegion = sp.getInt("user_region", 0);
                    if (userRegion > 0 && !sp.getBoolean("suggest_region", false)) {
                        spEdit.putBoolean("suggest_region", true);
                    }
                }

                // ensure play services are both available and up to date
                if (!sp.getBoolean("play_services_checked", false)) {
                    // The flag is set whatever the check returns, so the play services check runs
                    // at most once.
                    spEdit.putBoolean("play_services_checked", true);
                    if (UtilGCM.shouldResolvePlayServicesErrors(appContext)) {
                        view.resolvePlayServicesErrors();
                        featurePresentationShown = true;
                    }
                }

                // feature help
                long lastPresentationTime = sp.getLong("last_presented_demo_time", 0);
                long currentTime = System.currentTimeMillis();
                // Zero means no tip was ever shown. Otherwise a tip is shown when more than 12
                // hours (43,200,000 ms) have passed since the last one; shown at t, the next can
                // appear after t + 43,200,000. The first launch and the region suggestion also
                // write this time, which pushes the first tip back by 12 hours.
                if (lastPresentationTime == 0 || (currentTime - lastPresentationTime) > TimeUnit.HOURS.toMillis(12)) {
                    // each 12 hours more tips
                    for (AppFeature feature : AppFeature.values()) {
                        if (!sp.getBoolean(feature.getName(), false)) {
                            spEdit.putBoolean(feature.getName(), true)
                                    .putLong("last_presented_demo_time", System.currentTimeMillis());

                            view.showFeaturePresentation(feature);
                            featurePresentationShown = true;
                            break;
                        }
                    }
                }

                // save changes
                spEdit.apply();
            }

            // One-tap is offered only when nothing else was shown on this start. Marking it
            // performed makes isOneTapLoginRequired return false afterwards.
            if (!featurePresentationShown && isOneTapLoginRequired()) {
                BeginSignInRequest signInRequest = BeginSignInRequest.builder()
                        .setPasswordRequestOptions(
                                BeginSignInRequest.PasswordRequestOptions.builder().setSupported(true).build()
                        )
                        .setGoogleIdTokenRequestOptions(
                                BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                                        .setSupported(true)
                                        .setServerClientId(appContext.getString(R.string.server_client_id))
                                        .setFilterByAuthorizedAccounts(true)
                                        .build()
                        )
                        .setAutoSelectEnabled(true)
                        .build();
                view.showOneTapSignInWindow(signInRequest);
                JijiApp.app().getHintsPrefs().isOneTapLoginPerformed = true;
            }
        }
        // FCM registration runs on every start, whichever prompts were shown.
        UtilGCM.ensureFCMRegisteredAndSentToBackend(appContext);
    }

    InstallReferrerClient installReferrerClient;

    /**
     * Install attribution runs only while flag "app_10960" is active and "sent_install_params" is
     * unset. If "got_install_params" is already set, the saved "install_source" is resent and the
     * referrer service is not queried; otherwise the Play install referrer is asked.
     */
    private void trackInstallParamsOnce(SharedPreferences sp) {
        if (!Flags.isActive("app_10960")) return;
        if (!sp.getBoolean("sent_install_params", false)) {
            if (sp.getBoolean("got_install_params", false)) {
                String str = sp.getString("install_source", null);
                if (str == null) {
                    // Nothing was saved to resend, so both flags are set to stop further attempts.
                    sp.edit()
                            .putBoolean("got_install_params", true)
                            .putBoolean("sent_install_params", true)
                            .apply();
                } else {
                    InstallReferrerParams params = new InstallReferrerParams(str);
                    sendInstallParams(params.toMap());
                }
                return ;
            }

            installReferrerClient = InstallReferrerClient.newBuilder(view.getApplicationContext()).build();
            installReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Only the OK response code is handled. Any other code, a client that is not
                    // ready, or a caught exception leaves both flags unset, so the next start
                    // queries the referrer again.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        // Connection established
                        try {
                            if (!installReferrerClient.isReady()) {
                                return ;
                            }
                            ReferrerDetails response = installReferrerClient.getInstallReferrer();
                            String referrer = response.getInstallReferrer();
                            long referrerClickTimestampSeconds = response.getReferrerClickTimestampSeconds();
                            long installBeginTimestampSeconds = response.getInstallBeginTimestampSeconds();
                            String version = response.getInstallVersion();

                            // A null referrer is logged with the tag "null", and both flags are
                            // set. The referrer service is then never asked again.
                            if (referrer == null) {
                                JijiApp.app().getEventsManager().log(
                                        new Event.SimpleTagEvent(
                                                "attribution_data",
                                                "null",
                                                version == null ? "null" : version));
                                Prefs.settings(JijiApp.app()).edit()
                                        .putBoolean("got_install_params", true)
                                        .putBoolean("sent_install_params", true)
                                        .apply();
                                return;
                            }

                            JijiApp.app().getEventsManager().log(
                                    new Event.SimpleTagEvent(
                                            "attribution_data",
                                            referrer,
                                            version == null ? "null" : version));

                            InstallReferrerParams params = new InstallReferrerParams(referrer);
                            Map<String, String> paramsMap = params.toMap();
                            if (version != null) {
                                paramsMap.put("version", version);
                            }
                            // A zero or negative timestamp is treated as not supplied and left out
                            // of the map.
                            if (referrerClickTimestampSeconds > 0) {
                                paramsMap.put("ref_click_time", String.valueOf(referrerClickTimestampSeconds));
                            }
                            if (installBeginTimestampSeconds > 0) {
                                paramsMap.put("install_time", String.valueOf(installBeginTimestampSeconds));
                            }
                            params.save(JijiApp.app());
                            sendInstallParams(paramsMap);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
                        } catch (IllegalStateException e) {
                            JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
                        }
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        }
    }

    /**
     * Only signed-in users send. Guests get both flags set at once, so their params are never
     * sent. For users, both flags are set only after a successful response with an OK status; a
     * failed response or an exception leaves them unset, so the next app start tries again.
     */
    private void sendInstallParams(Map<String, String> params) {
        if (JijiApp.app().getProfileManager().hasProfile()) {
            // The network call runs on the serial executor, off the main thread. The flags are
            // written back on the main looper. Note that "adid" is put into the caller's map.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    params.put("adid", JijiApp.app().getDeviceIDProvider().getDeviceAdvertisingId());
                    final NetworkResponse<BaseActionApiResponse> response = JijiApp.app().getApi().trackInstallParams(params);
                    if (response != null && response.isSuccess() && response.getResult().isStatusOk()) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Prefs.settings(JijiApp.app()).edit()
                                    .putBoolean("got_install_params", true)
                                    .putBoolean("sent_install_params", true)
                                    .apply();
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            Prefs.settings(JijiApp.app()).edit()
                    .putBoolean("got_install_params", true)
                    .putBoolean("sent_install_params", true)
                    .apply();
        }
    }

    private boolean performUserRegionSuggestionOnce(SharedPreferences sp) {
        // Returns true only when the suggestion is shown. When a region is already saved, the
        // suggestion is marked done without any prompt.
        if (!sp.getBoolean("suggest_region", false) && Flags.isActive("app_9017")) {
            int userRegion = sp.getInt("user_region", 0);
            if (userRegion <= 0) {
                JijiApp.app().getHintsPrefs().enableHints(false);
                // Hints are disabled and the tip time is reset, so feature tips wait 12 hours
                // after the suggestion.
                sp.edit()
                        .putBoolean("suggest_region", true)
                        .putLong("last_presented_demo_time", System.currentTimeMillis())
                        .apply();

                RegionSuggestionPresenter regionSuggestionPresenter = new RegionSuggestionPresenter(appContext, view);
                regionSuggestionPresenter.suggestUserRegion();

                return true;
            } else {
                sp.edit().putBoolean("suggest_region", true).apply();
            }
        }

        return false;
    }

    private boolean performFirstAppLaunchOnce(SharedPreferences sp) {
        if (!sp.getBoolean("user_made_region_choose", false)) {
            // The flag is written before the async fetch. The first-launch flow is therefore not
            // repeated even if the callback never arrives, and true is returned before any
            // presentation is shown.
            sp.edit()
                    .putBoolean("user_made_region_choose", true)
                    .putLong("last_presented_demo_time", System.currentTimeMillis())
                    .apply();
            /*
             * this is first start
             */
            JijiApp.app().getHintsPrefs().enableHints(false);
            // The callback may arrive later and off the UI thread. That is why view work is posted
            // with Threads.runOnUI and guarded against a missing or finishing view.
            AppLinkData.fetchDeferredAppLinkData(
                    appContext,
                    appLinkData -> {
                        // process applink data
                        if (Flags.isActive("app_open_deeplink_on_install")) {
                            try {
                                Uri uri = null;
                                if (appLinkData != null) {
                                    uri = appLinkData.getTargetUri();
                                }
                                // Only a deferred link that parses into a request replaces the
                                // default. A missing link, an unparsed link, an inactive flag or
                                // an exception all fall through to the home presentation.
                                if (uri != null) {
                                    PageRequest request = DeepLink.parseDeepLink(appContext, uri, DeepLinkSource.INSTALL);
                                    if (request != null) {
                                        JijiApp.app().getHintsPrefs().enableHints(false);
                                        Threads.runOnUI(() -> {
                                            if (view != null && !view.isFinishing()) {
                                                view.showFirstLaunchPresentation(request);
                                            }
                                        });
                                        return ;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Threads.runOnUI(() -> {
                            JijiApp.app().getHintsPrefs().enableHints(false);
                            if (view != null && !view.isFinishing()) {
                                view.showFirstLaunchPresentation(RequestBuilder.makeHome());
                            }
                        });
                    }
            );

            return true;
        }

        return false;
    }

    @Override
    public void firstLaunchFinished() {
        // Hints were disabled for the first launch. The region suggestion skipped on that start is
        // tried now.
        JijiApp.app().getHintsPrefs().enableHints(true);
        performUserRegionSuggestionOnce(Prefs.settings(appContext));
    }

	@Override
    public PageRequest handleDeepLink(String url, DeepLinkSource source) {
        // Task deep links are performed at once and yield null, so the caller has no page to open.
        PageRequest request = DeepLink.parseDeepLink(appContext, url, source);
        if (request instanceof DeeplinkTaskRequest) {
            DeepLink.performTask(view, (DeeplinkTaskRequest) request);
            request = null;
        }
        return request;
    }

	@Override
    public void handleIntent(Intent intent) {
        // A null request from the intent is ignored.
        PageRequest request = DeepLink.requestFromIntent(appContext, intent);
        if (request != null) {
            if (request instanceof DeeplinkTaskRequest) {
                DeepLink.performTask(view, (DeeplinkTaskRequest) request);
            } else {
                getRouter().open(request);
            }
        }
    }

    @Override
	public void handleTabClick(int tabId) {
        if (tabId == R.id.tab_msg) {
            if (!JijiApp.app().getProfileManager().hasProfile()) {
                getRouter().open(RequestBuilder.makeGuestNotifications());
                JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent("tab_bar_action", "messages", "guest"));
            } else {
                JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent("tab_bar_action", "messages", "user"));
                PageRequest request = RequestBuilder.makeUserMessages();
                getRouter().removeSamePagesFromHistory(request, 1);
                getRouter().openWithAnim(request, NavigationParams.INSTANT());
            }
        } else if (tabId == R.id.tab_user) {
            PageRequest request = RequestBuilder.makeProfileHome();
            if (!JijiApp.app().getProfileManager().hasProfile()) {
                view.loginRequest(UserAction.TAB_PROFILE, request);
                JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent("tab_bar_action", "profile", "guest"));
            } else {
                JijiApp.app().getEventsManager()
                        .log(new Event.SimpleTagEvent("tab_bar_action", "profile", "user"));
                getRouter().removeSamePagesFromHistory(request, 1);
                getRouter().openWithAnim(request, NavigationParams.INSTANT());
            }
        } else if (tabId == R.id.tab_home) {
            if (JijiApp.app().getProfileManager().isAgent()) {
                getRouter().open(RequestBuilder.makeAgent());
            } else {
                JijiApp.app().getEventsManager()
                        .log(new Event.SimpleTagEvent("tab_bar_action", "home", JijiApp.app().getProfileManager().hasProfile() ? "user" : "guest"));
                PageRequest request = RequestBuilder.makeHome();
                getRouter().removeSamePagesFromHistory(request, 1);
                getRouter().openWithAnim(request, NavigationParams.INSTANT());
            }
        } else if (tabId == R.id.tab_fav) {
            if (JijiApp.app().getProfileManager().isAgent()) {
                if (JijiApp.app().getProfileManager().isAgentOfCarOrPropertyDepartment()) {
                    getRouter().open(RequestBuilder.makeAgentKPISummary());
                } else {
                    getRouter().open(RequestBuilder.makeAgentKPIReport());
                }
            } else {
                PageRequest request = RequestBuilder.makeFavorites();
                // Favorites is gated by the non-login actions limit, not by having a profile.
                if (Prefs.isNonLoginActionsLimited(appContext)) {
                    view.loginRequest(UserAction.TAB_FAV, request);
                    JijiApp.app().getEventsManager()
                            .log(new Event.SimpleTagEvent("tab_bar_action", "favorites", "guest"));
                } else {
                    getRouter().removeSamePagesFromHistory(request, 1);
                    getRouter().openWithAnim(request, NavigationParams.INSTANT());
                    JijiApp.app().getEventsManager()
                            .log(new Event.SimpleTagEvent("tab_bar_action", "favorites", "user"));
                }
            }
        } else if (tabId == R.id.tab_postad) {
            if (JijiApp.app().getProfileManager().isAgent()) {
                getRouter().open(RequestBuilder.makeAgentCarCompanies());
            } else {
                PageRequest request = RequestBuilder.makePostAd(null);
                if (!JijiApp.app().getProfileManager().hasProfile()) {
                    view.loginRequest(UserAction.TAB_POSTAD, request);
                    JijiApp.app().getEventsManager()
                            .log(new Event.SimpleTagEvent("tab_bar_action", "postad", "guest"));
                } else {
                    getRouter().removeSamePagesFromHistory(request, 1);
                    // Post ad opens with PUSH, unlike the other tabs, which open with INSTANT.
                    getRouter().openWithAnim(request, NavigationParams.PUSH());
                    JijiApp.app().getEventsManager()
                            .log(new Event.SimpleTagEvent("tab_bar_action", "postad", "user"));
                }
            }
        }
    }

    @Override
    public IRouter getRouter() {
        return router;
    }

    @Override
    public boolean handleHttpError(Status status, JSONObject error) {
        // Returns true when the status was handled here. Any other status returns false so the
        // caller can handle it.
        switch (status) {
            case S_USER_BLOCKED:
                try {
                    // Agents get a short message instead of the blocked flow. If the agent check
                    // throws, the flow falls through to the blocked-user handling.
                    if (JijiApp.app().getProfileManager().isAgent()) {
                        view.getInstantMessageManager().showInstantMessage(
                                1000, R.string.agent_action_not_allowed);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handleBlockedUser(error);
                return true;
            case S_UNAUTHORIZED:
                view.resolveAuthErrorForRequest(UserAction.HTTP_401, getRouter().currentRequest());
                return true;
            case S_ERROR:
                view.getInstantMessageManager().showInstantMessage(
                        1000, R.string.connection_error);
                return true;
            case S_USER_SUSPECTED:
                view.getInstantMessageManager().showInstantMessage(1000, R.string.suspected_user_default_error);
                return true;
        }
        return false;
    }

    private void handleBlockedUser(JSONObject error) {
        // Without error details, the blocked page opens with no data and history is cleared.
        if (error == null) {
            getRouter().openWithAnim(RequestBuilder.makeBlocked(null), NavigationParams.CLEAR_HISTORY());
            return;
        }
        BlockedInfo blockedInfo = new BlockedInfo(error);
        if (blockedInfo.isRedirectRequired()) {
            getRouter().openWithAnim(
                    RequestBuilder.makeBlocked(error),
                    NavigationParams.CLEAR_HISTORY());
        } else {
            String message = blockedInfo.getTitle();
            // Falls back to a fixed text when the server sends no title. An unknown required
            // action adds an update hint.
            if (message == null) message = "This action is not allowed.";
            if (blockedInfo.isUnknownActionRequired()) {
                message += "\nTo get more details please update Jiji app.";
            }
            view.showAlert(message);
        }
    }

    @Override
    public void signInWithOneTapCreentials(SignInCredential credential) {
        {
            String idToken = credential.getGoogleIdToken();
            if (idToken != null) {
                JSONObject params = new JSONObject();
                try {
                    params.put("token", idToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new ProfileAuthGateway().profileLoginWithGPlus(params, (data, ok) -> {
                    if (ok == Status.S_OK && data != null && view != null) {
                        // Success is reported only when handleError does not treat the response as
                        // an error.
                        if (!view.handleError(ok, data)) {
                            JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent("one_tap", "success", "google"));
                            finishSignInWithOnTap();
                        }
                    }
                });
                return;
            }
        }
        {
            String username = credential.getId();
            String password = credential.getPassword();
            if (username != null && password != null) {
                JSONObject params = new JSONObject();
                try {
                    params.put(ProfileFieldType.USER_LOGIN.getFieldName(), username)
                            .put(ProfileFieldType.PASSWORD.getFieldName(), password);
                    new ProfileAuthGateway().profileLoginWithEmailOrPhone(params, (data, ok) -> {
                        // A response whose "result" equals "error" in any case counts as a failed
                        // login, even with an OK status.
                        if (ok == Status.S_OK && data != null && !"error".equalsIgnoreCase(JSON.optString(data, "result"))) {
                            JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent("one_tap", "success", "email"));
                            finishSignInWithOnTap();
                        } else {
                            if (!view.isFinishing()) {
                                view.showInstantMessage(1000, R.string.one_tap_wrong_login);
                            }
                            JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent("one_tap", "failure", "email"));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    private void finishSignInWithOnTap() {
        // The session is checked before the greeting is shown. A failure while reading the profile
        // name is swallowed.
        JijiApp.app().getProfileManager().checkSession(view, (data, status) -> {
            if (status == Status.S_OK && view != null && !view.isFinishing()) {
                try {
                    view.showInstantMessage(
                            1000,
                            R.string.one_tap_invitation_tmpl,
                            JijiApp.app().getProfileManager().getProfile().getFullUserName()
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean isOneTapLoginRequired() {
        // All three conditions must hold: one-tap not yet performed, no profile, and flag
        // "app_9993" active.
        return !JijiApp.app().getHintsPrefs().isOneTapLoginPerformed
                && !JijiApp.app().getProfileManager().hasProfile()
                && Flags.isActive("app_9993");
    }

	@Override
    public boolean tryNavigateBack() {
        return router.tryNavigateBack();
    }

	@Override
    public void handleUnauthorized(UserAction action, PageRequest request) {
        // The profile is cleared before the sign-in UI opens. Pages that need login are then
        // removed from history.
        JijiApp.app().getProfileManager().clearProfile();
        if (Flags.isNewLoginFlow()) {
            view.showSignInDialog(request, action);
        } else {
            view.openSignInPage(request, action);
        }
        // remove pages that require login from history
        router.removeRequestsFromHistory(Sets.newHashSet(new Integer[] {
                R.layout.fragment_my_ads,
                R.layout.fragment_user_advert_chat,
                R.layout.fragment_profile_stats,
                R.layout.fragment_user_dialogs,
                R.layout.fragment_user_jiji_notifications,
                R.layout.fragment_user_social,
                R.layout.fragment_user_settings,
                R.layout.fragment_user_settings_change_pw,
                R.layout.fragment_user_settings_company,
                R.layout.fragment_user_settings_list,
                R.layout.fragment_user_settings_social
        }), 0);
    }

}
