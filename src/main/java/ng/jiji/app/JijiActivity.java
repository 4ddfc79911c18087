/*
 * Main screen activity that hosts one page fragment in page_container, together with a bottom tab
 * bar, a top bar, a hints panel and instant messages. The injected presenter makes the decisions:
 * onCreate gives it either the launch intent or the saved state, and later it receives new
 * intents, deep links, HTTP errors, tab clicks and back navigation. It calls back into this
 * activity through the view interfaces to swap pages, open dialogs, start sign-in and adjust the
 * bars. Results from launched activities return to onActivityResult and are routed by request code
 * to One Tap, Google sign-in, region preferences, the router or the Facebook callback manager.
 * Helper managers are created lazily on first use and cached in fields for the activity's
 * lifetime.
 */
package ng.jiji.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.livechatinc.inappchat.button.FloatingLiveChatMenu;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import java.util.List;

import javax.inject.Inject;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.DeeplinkTaskRequest;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.config.Flags;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.deeplinks.DeepLink;
import ng.jiji.app.fcm.UtilGCM;
import ng.jiji.app.managers.AgentSudoSuManager;
import ng.jiji.app.managers.LiveChatManager;
import ng.jiji.app.managers.SocialNetworksManager;
import ng.jiji.app.managers.UpdateAppManager;
import ng.jiji.app.managers.UserFeedbackManager;
import ng.jiji.app.navigation.INavigationHistory;
import ng.jiji.app.navigation.IPageNavigationManagerCallbacks;
import ng.jiji.app.navigation.IRouter;
import ng.jiji.app.navigation.IRouterView;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.ILeavePageHandler;
import ng.jiji.app.pages.auth_dialog.SignInDialog;
import ng.jiji.app.pages.chat.view.INewChatMessagesObserver;
import ng.jiji.app.pages.home.views.HomeCategoriesPage;
import ng.jiji.app.pages.pickers.region.RegionTreePickerActivity;
import ng.jiji.app.presentation.AppHint;
import ng.jiji.app.presentation.FeaturePresentationListener;
import ng.jiji.app.presentation.HintsPresenter;
import ng.jiji.app.presentation.IHintsView;
import ng.jiji.app.service.jobs.JobCheckNewMessages;
import ng.jiji.app.views.bars.BottomTabBar;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.app.windows.main.IMainContainerPresenter;
import ng.jiji.app.windows.main.IMainContainerView;
import ng.jiji.app.windows.splash.SplashActivity;
import ng.jiji.bl_entities.chat.ChatRoom;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.fluentsnackbar.ISnackbarDelegate;
import ng.jiji.fluentsnackbar.InstantMessageManager;
import ng.jiji.presentations.AppFeature;
import ng.jiji.presentations.app.AppPresentationDialog;
import ng.jiji.presentations.common.FeaturePresentationDialog;
import ng.jiji.presentations.features.ChatFeatureDemoAdapter;
import ng.jiji.presentations.region.IRegionSuggestionDelegate;
import ng.jiji.presentations.region.SuggestRegionDialog;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.permissions.IPermissionListener;
import ng.jiji.views.keyboard.HideTouchOutsideManager;

import org.json.JSONObject;

/**
 * Главная активити
 *
 * ~ размещает таббар и топбар
 * ~ переключает страницы-фрагменты по командам роутера
 * ~ показывает подсказки, диалоги и всплывающие сообщения
 */
@SuppressWarnings({"deprecation"})
public class JijiActivity extends BaseServiceActivity implements HasSupportFragmentInjector,
IMainContainerView, NavigateCallbacks, IPageNavigationManagerCallbacks, View.OnClickListener,
UpdateAppManager.UpdateAppRequiredCallback, IRouterView, IHintsView
{
    // Public action names for intents aimed at this activity; no code in this class compares
    // against them.
    public static final String ACTION_REPLY_MESSAGE = "REPLY_MESSAGE";
    public static final String ACTION_CHAT_MESSAGE = "CHAT_MESSAGE";
    public static final String ACTION_CREATE_CV = "CREATE_CV";

    // -1 matches no soft input mode, so the first setAdjustWindowMode call always applies its mode
    // to the window.
    int adjustWindowMode = -1; // android:windowSoftInputMode

    // Returned from supportFragmentInjector so that Dagger can inject the fragments hosted by this
    // activity.
    @Inject DispatchingAndroidInjector<Fragment> fragmentInjector;
    // Owns the navigation and app-state decisions; getRouter and getNavigationHistory both reach
    // the router through it.
    @Inject IMainContainerPresenter presenter;

    private BottomTabBar tabbar;
    private TopBar topbar;
    // Read through getAgentSudoSuManager, which creates it on first use, because this field stays
    // null until then.
    private AgentSudoSuManager agentSudoSuManager;
    // Shown only for sudo-su profiles, and a long press on it starts the sudo exit confirmation.
    private TextView sudoSuName;

    // Created on the first showOneTapSignInWindow call, before any ONE_TAP_REQUEST is launched, so
    // the ONE_TAP_REQUEST branch of onActivityResult can decode the credential with it.
    private SignInClient oneTapClient;
    // Holds the most recently shown sign-in dialog; while it is displayed, One Tap is not started.
    private SignInDialog signInDialog;

    // Request code that ties the One Tap pending intent to its branch in onActivityResult.
    private static final int ONE_TAP_REQUEST = 3568;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection has to happen before super.onCreate, because fragments restored during
        // super.onCreate may ask this activity for injection and need presenter and
        // fragmentInjector to be set.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        configureWindow();
        setContentView(R.layout.activity_main);
        // Views are bound before the presenter is called, so that tabbar, topbar and sudoSuName
        // are non-null when it calls back.
        bindSubviews();

        // After recreation the FragmentManager has already restored the page, so the presenter
        // gets that page's request instead of reading the launch intent again.
        if (savedInstanceState != null) {
            BasePage page = getCurrentFragment();
            presenter.presentRestoredState(savedInstanceState, page != null ? page.request : null);
        } else {
            presenter.presentInitialState(getIntent());
        }

        // Touches on the main view's subviews hide the soft keyboard; pages add their own views
        // through setupHideKeyboardOnTouchOutside.
        keyboardHelper = new HideTouchOutsideManager(this);
        View mainView = findViewById(R.id.activity_view);
        keyboardHelper.hideKeyboardOnTouchSubviews(mainView);
    }

    @Override
    public void showOneTapSignInWindow(BeginSignInRequest request) {
        try {
            // If the check itself throws, the exception is only printed and the flow continues as
            // if no dialog were shown.
            if (signInDialog != null && signInDialog.isShownAndDisplayed()) {
                return;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (oneTapClient == null) oneTapClient = Identity.getSignInClient(this);

        oneTapClient.beginSignIn(request)
        .addOnSuccessListener(this, result -> {
            try {
                if (signInDialog != null && signInDialog.isShownAndDisplayed()) {
                    return;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // Launches the One Tap UI; its result comes back to onActivityResult under
                // ONE_TAP_REQUEST.
                startIntentSenderForResult(
                        result.getPendingIntent().getIntentSender(),
                        ONE_TAP_REQUEST, null, 0, 0, 0);
            }
            catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        })
        .addOnFailureListener(this, e -> {
            String message = e.getLocalizedMessage();
            // Exceptions without a message are logged under their class name, for example
            // "ApiException".
            if (message == null) {
                message = e.getClass().getSimpleName();
            }
            JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent("one_tap", "failure", message));
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        });
    }

    // The activity is the click listener for the tab bar and the hints panel, and onClick
    // dispatches by view id.
    private void bindSubviews() {
        tabbar = findViewById(R.id.tabbar);
        tabbar.setOnClickListener(this);

        topbar = findViewById(R.id.topbar);

        hintsContainer = findViewById(R.id.hints_panel);
        hintsContainer.setOnClickListener(this);

        // Inside a lambda, this already refers to the activity, so the alias behaves the same as
        // using this directly.
        JijiActivity activity = this;
        sudoSuName = findViewById(R.id.sudo_su_name);
        // The long click is consumed only when confirmSudoExit returns true, which means only for
        // a sudo-su profile.
        sudoSuName.setOnLongClickListener(view -> activity.confirmSudoExit(view));
    }

    // Returns true once the confirmation has started. When confirmation succeeds with info and the
    // activity is not finishing, the agent page opens and the history is cleared. Any exception,
    // such as a null profile, is printed and the method returns false.
    private boolean confirmSudoExit(View view) {
        try {
            Profile profile = JijiApp.app().getProfileManager().getProfile();
            if (profile.isSudoSu()) {
                getAgentSudoSuManager().confirmSudoExit((status2, info) -> {
                    if (!isFinishing()) {
                        if (status2 == Status.S_OK && info != null) {
                            getRouter().openWithAnim(RequestBuilder.makeAgent(), NavigationParams.CLEAR_HISTORY());
                        }
                    }
                });
                return true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void restorePageBars() {
        try {
            BasePage src = getCurrentFragment();
            if (src != null && src.request != null && !src.isFinishing()) {
                src.updateBars(this);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void configureWindow() {
        // Portrait orientation is forced only where the is_phone_not_tablet resource is true;
        // tablets keep the orientation they request.
        if (getResources().getBoolean(R.bool.is_phone_not_tablet)) {
            // на телефонах только портретная ориентация
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Resize is the default mode, and pages can switch it later through setAdjustWindowMode.
        setAdjustWindowMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public BottomTabBar tabbar() {
        return tabbar;
    }

    @Override
    public TopBar topbar() {
        return topbar;
    }

    // Returns null when the container is empty, or when the fragment in it is not a BasePage,
    // because the ClassCastException is caught.
    public BasePage getCurrentFragment() {
        try {
            return (BasePage) getSupportFragmentManager().findFragmentById(R.id.page_container);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void rateApp(int rate) {
        UserFeedbackManager.rateApp(this, rate);
    }

    @Override
    public void setCurrentFragment(BasePage newPage, NavigationParams params) {
        // The double-back-to-exit count starts again on every new page.
        backCounter = 0; // back press counter reset
        JijiApp.app().getHintsPrefs().newPage();
        hintsPresenter().hideHintsAndTrackAI(HintsPresenter.DismissHintReason.NEW_PAGE);
        try { hideSoftKeyboard(); } catch (Exception e) { e.printStackTrace(); }

        try {
            FragmentManager fm = getSupportFragmentManager();
            try {
                BasePage oldPage = (BasePage) fm.findFragmentById(R.id.page_container);
                // prepareToLeave runs on the old page before the transaction is built; if it
                // throws, the replacement still goes ahead.
                if (oldPage != null) oldPage.prepareToLeave();
            } catch (Exception e) { e.printStackTrace(); }

            // start the transaction
            FragmentTransaction ft = fm.beginTransaction();

            // and set animations, if exist
            if (params.hasAnimations()) {
                ft.setCustomAnimations(
                        params.getEnterPageAnimation(),
                        params.getLeavePageAnimation());
            }

            ft.replace(R.id.page_container, newPage);
            // The commit is asynchronous, so getCurrentFragment may still return the old page
            // right after this call.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case ONE_TAP_REQUEST:
                    try {
                        // getSignInCredentialFromIntent throws ApiException when the intent has no
                        // valid credential, for example after a cancel; in that case the presenter
                        // receives nothing.
                        SignInCredential signInCredential = oneTapClient.getSignInCredentialFromIntent(data);
                        presenter.signInWithOneTapCreentials(signInCredential);
                    }
                    catch (ApiException e) {
                        e.printStackTrace();
                    }
                    break;
                case 298:
                    // google connect result
                    GoogleSignInResult result1 = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    // The result of request 298 goes to the connect handler, not the login
                    // handler.
                    getSocialNetworks().googlePlusConnectResult(result1);
                    break;
                case 299:
                    // google login result
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    getSocialNetworks().googlePlusLoginResult(result);
                    // Hints are turned back on after a login result, whatever that result was.
                    JijiApp.app().getHintsPrefs().enableHints(true);
                    break;
                case 2938:
                    try {
                        // The region is saved only when the result is RESULT_OK and the data
                        // carries a "region" extra; otherwise the stored region stays as it was.
                        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("region")) {
                            Region region = data.getParcelableExtra("region");
                            Prefs.setUserRegion(getApplicationContext(), region.id, false);
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                    break;
                // default sits before case 50, but Java matches cases by value, so only codes not
                // listed here reach the Facebook callback manager.
                default:
                    // facebook callback here
                    getSocialNetworks().getFBCallbackManager().onActivityResult(requestCode, resultCode, data);
                    break;
                case 50:
                    // Request code 50 opens the user messages page whatever the result code is.
                    getRouter().open(RequestBuilder.makeUserMessages());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            presenter.handleIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        try { hideSoftKeyboard(); } catch (Exception e) { e.printStackTrace(); }
        if (topbar != null && topbar().dismissPopups())
            return;

        if (hintsPresenter().onBackPressed()) return; // hints first

        // ask current page if user can leave
        try {
            // With an empty container currentPage is null; the NullPointerException is caught and
            // handling moves on to the presenter.
            BasePage currentPage = getCurrentFragment();
            // A page that is finishing is not asked, and only an ILeavePageHandler that returns
            // false blocks leaving.
            if (!currentPage.isFinishing() && currentPage instanceof ILeavePageHandler
            && !((ILeavePageHandler) currentPage).requestLeavePage()) return;
        }
        catch (Exception e) { e.printStackTrace(); }

        // history back, настроенный в роутере
        if (presenter.tryNavigateBack()) return;

        // press back twice to exit
        ++backCounter;
        // The first unhandled press shows the exit hint and the second calls super. The counter is
        // reset only in setCurrentFragment, so once the hint has shown on a page, any later
        // unhandled press on that page exits.
        if (backCounter == 1) {
            showInstantMessage(1000, R.string.press_back_to_exit);
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNewChatMessageReceived(List<ChatRoom> newChatRooms) {
        boolean shownInsideUI = false;

        BasePage currentPage = getCurrentFragment();
        if (currentPage instanceof INewChatMessagesObserver && !currentPage.isFinishing()) {
            try {
                ((INewChatMessagesObserver) currentPage).onNewChatMessageReceived(newChatRooms);
                shownInsideUI = true;
            }
            catch (Exception e) {
                // If the page observer throws, the error is logged as non-fatal and the hint or
                // notification path takes over.
                JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
            }
        }

        // first, показываем в UI страницы
        if (!shownInsideUI) {
            // если нет, то показываем хинт на табе сообщений
            shownInsideUI = tabbar().isVisible ?
                    hintsPresenter().showHintIfNeeded(AppHint.TAB_MESSAGES, tabbar().tabMsg()):
                    false;
        }

        // otherwise, если не показалось в UI, то
        // показываем нотификейшн
        if (!shownInsideUI) {
            // The notification is built on AsyncTask's serial executor, off the main thread, and
            // such jobs run one at a time in submission order.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                JobCheckNewMessages.notifyUnreadMessages(this, nm, false, newChatRooms, null);
            });
        }
    }

    @Override public void loginRequest(UserAction action, PageRequest originRequest) {
        // The flag chooses between the sign-in dialog and the unauthorized page. The dialog is
        // stored so that One Tap stays hidden while it is showing.
        if (Flags.isNewLoginFlow()) {
            signInDialog = SignInDialog.newInstance(originRequest, action);
            signInDialog.show(getSupportFragmentManager(), "auth");
        }
        else {
            getRouter().open(RequestBuilder.makeUnauthorized(
                    originRequest,
                    action.getSlug()
            ));
        }
    }

    @Override public void resolveAuthErrorForRequest(UserAction action, PageRequest originRequest) {
        presenter.handleUnauthorized(action, originRequest);
    }

    @Override public void showSignInDialog(PageRequest originRequest, UserAction action) {
        // Nothing is shown while the activity is finishing.
        if (!isFinishing()) {
            signInDialog = SignInDialog.newInstance(originRequest, action);
            signInDialog.show(getSupportFragmentManager(), "auth");
        }
    }

    @Override public void openSignInPage(PageRequest originRequest, UserAction action) {
        InstantMessageManager imgr = getInstantMessageManager();
        // The message is lifted above the bottom bar before it is shown, and the unauthorized page
        // is opened after it.
        setInstantMessageBottomOffset(imgr.getView(), getResources().getDimensionPixelSize(R.dimen.bottom_bar_offset));
        imgr.showInstantMessage(1000, R.string.session_nouser);
        getRouter().open(RequestBuilder.makeUnauthorized(
                originRequest,
                action.getSlug()
        ));
    }

    @Override public void progressHide() {
        try {
            // Clears the inherited progress dialog reference after dismissing it, so a repeated
            // call does nothing.
            if (dlg != null) dlg.dismiss();
            dlg = null;
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    @Override public PageRequest parseDeepLink(String url, DeepLinkSource deepLinkSource) {
        return presenter.handleDeepLink(url, deepLinkSource);
    }

    @Override public boolean handleError(Status status, JSONObject info) {
        // When the activity is finishing the error is reported as handled, so callers take no
        // further action.
        if (!isFinishing()) return presenter.handleHttpError(status, info);
        else                return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, which includes returning from the background, and not only on the
        // first launch.
        presenter.handleAppStarted();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override public void resolvePlayServicesErrors() {
        UtilGCM.resolvePlayServicesErrors(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hints_panel) {
            hintsPresenter().hideHintsAndTrackAI(HintsPresenter.DismissHintReason.TAP);
        } else if (id == R.id.tab_msg || id == R.id.tab_user || id == R.id.tab_home
                || id == R.id.tab_postad || id == R.id.tab_fav) {
            presenter.handleTabClick(v.getId());
        }
    }

    /*..............................................................................................
     * There is random app stuff
     * notifications and dialogs...
     *............................................................................................*/

    private FrameLayout hintsContainer;
    // Created lazily in hintsPresenter(); read it through that accessor, because this field can
    // still be null.
    private HintsPresenter previewsManager;

    @Override public FrameLayout getHintsContainer() { return hintsContainer; }

    @Override public void showFeaturePresentation(AppFeature feature) {
        // Hints are turned off before the switch, even for features that show no dialog.
        JijiApp.app().getHintsPrefs().enableHints(false);

        switch (feature) {
            case CHAT_VOICE_STICKER: {
                // Only CHAT_VOICE_STICKER shows a dialog, with a 5000 auto-play timeout; its case
                // then falls into default, which only returns.
                FeaturePresentationDialog dlg = new FeaturePresentationDialog(this, new ChatFeatureDemoAdapter());
                dlg.setAutoPlayTimeout(5000);
                dlg.setListener(new FeaturePresentationListener(feature, JijiApp.app().getEventsManager()));
                dlg.show();
            }

            default:
                return;
        }
    }

    @Override
    public void requestPermission(String permission, IPermissionListener listener) {
        super.requestPermission(permission, listener);
    }

    @Override public void showRegionSuggestDialog(IRegionSuggestionDelegate delegate, Region currentChoice) {
        SuggestRegionDialog dialog = new SuggestRegionDialog(this, delegate);
        // The current choice is preselected only when one is given.
        if (currentChoice != null) dialog.setRegion(currentChoice);
        dialog.show();
    }

    @Override public void showRegionPicker() {
        RegionTreePickerActivity.start(this, 0, 0, true, null, null);
    }

    // The delegate's leaveActionPerformed flag records that a sign-up or policy action already
    // ended the demo, so onDismiss does not redirect and finish a second time.
    @Override public void showFirstLaunchPresentation(PageRequest finishRequest) {
        AppPresentationDialog dialog = new AppPresentationDialog(this, new AppPresentationDialog.IPresentationActionsDelegate() {
            private void finishDemo() {
                getRouter().removeDemoPages();
                // Demo pages are removed first. The redirect happens only when the current page's
                // layout_2 differs from the target's; if the target is already shown, nothing more
                // happens.
                if (getRouter().currentRequest().layout_2 != finishRequest.layout_2) {
                    // A deeplink task runs on a cleared history, and any other request opens with
                    // animation and clears the history.
                    if (finishRequest instanceof DeeplinkTaskRequest) {
                        getRouter().clearHistory();
                        DeepLink.performTask(JijiActivity.this, (DeeplinkTaskRequest) finishRequest);
                    }
                    else {
                        getRouter().openWithAnim(finishRequest, NavigationParams.CLEAR_HISTORY());
                    }
                }
            }
            private boolean leaveActionPerformed = false;
            private final PageRequest redirectRequest = finishRequest;

            // The redirect runs before the Facebook login starts. The login result goes to the
            // router's redirect callback, and after that firstLaunchFinished is reported.
            @Override public boolean signUpWithFacebook(int position) {
                JijiApp.app().getEventsManager().log(new Event.AppFirstLaunchPresentation("fb", String.valueOf(position)));
                leaveActionPerformed = true;
                finishDemo();
                getSocialNetworks().loginFB((info, error) -> {
                    getRouter().getPageRedirectApiCallback(null).onFinish(info, error);
                    presenter.firstLaunchFinished();
                }, false);
                return true;
            }

            @Override public boolean signUpWithGoogle(int position) {
                JijiApp.app().getEventsManager().log(new Event.AppFirstLaunchPresentation("google", String.valueOf(position)));
                // Setting the flag keeps the later dismissal from redirecting again.
                leaveActionPerformed = true;
                finishDemo();
                getSocialNetworks().loginGPlus(null);
                return true;
            }

            @Override public void onNextClicked(int position) {
                JijiApp.app().getEventsManager().log(new Event.AppFirstLaunchPresentation("next", String.valueOf(position)));
            }

            @Override public void onSkipClicked(int position) {
                // Skip does not set leaveActionPerformed, so the later onDismiss still logs
                // "outside", redirects and reports firstLaunchFinished.
                getRouter().removeDemoPages(); // no redirect
            }

            @Override public void openPrivacyPolicy(int position) {
                getRouter().removeDemoPages();
                leaveActionPerformed = true;
                JijiApp.app().getEventsManager().log(new Event.AppFirstLaunchPresentation("policy", String.valueOf(position)));
                // The privacy policy replaces the whole history, and hints are turned back on.
                getRouter().openWithAnim(RequestBuilder.makePrivacyPolicy(), NavigationParams.CLEAR_HISTORY());
                JijiApp.app().getHintsPrefs().enableHints(true);
            }

            @Override
            public void startChatDemo() {
                // The demo chat page is pushed only when it is not already current, so repeated
                // calls do not stack copies.
                if (getRouter().currentRequest().layout_2 != R.layout.fragment_demo_chat)
                    getRouter().openWithAnim(RequestBuilder.makeDemoChat(), NavigationParams.PUSH());
            }

            @Override
            public void startCategoriesDemo() {
                // On the categories page, the request is marked as demo and the page shows the
                // demo; on any other page the router goes back one step.
                if (getRouter().currentRequest().layout_2 == R.layout.fragment_categories) {
                    getRouter().currentRequest().setDemo(true);
                    BasePage currentPage = getCurrentFragment();
                    if (currentPage instanceof HomeCategoriesPage)
                        ((HomeCategoriesPage) currentPage).showCategoriesDemo(true);
                }
                else {
                    getRouter().goBack();
                }
            }

            @Override
            public void stopCategoriesDemo() {
                // Unlike start, stopping does nothing when the categories page is not current.
                if (getRouter().currentRequest().layout_2 == R.layout.fragment_categories) {
                    getRouter().currentRequest().setDemo(false);
                    BasePage currentPage = getCurrentFragment();
                    if (currentPage instanceof HomeCategoriesPage)
                        ((HomeCategoriesPage) currentPage).showCategoriesDemo(false);
                }
            }

            @Override
            public void onDismiss(int position) {
                // Runs only when no leave action has happened, so in that case the dismissal
                // itself ends the first launch.
                if (!leaveActionPerformed) {
                    JijiApp.app().getEventsManager().log(new Event.AppFirstLaunchPresentation("outside", String.valueOf(position)));
                    finishDemo();
                    presenter.firstLaunchFinished();
                }
            }
        });
        try {
            // If showing the dialog throws, the exception is only printed and no presentation
            // appears.
            dialog.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The accelerometer is stopped before the pause, so it does not run in the background.
        hintsPresenter().stopAccelerometer();
        super.onPause();
    }

    @Override
    public HintsPresenter hintsPresenter() {
        // Lazy creation without locking, which relies on calls coming from the main thread.
        if (this.previewsManager == null) this.previewsManager = new HintsPresenter(this);
        return this.previewsManager;
    }

    @Override
    public void showNewVersionAvailable(CharSequence newVersionName, CharSequence description) {
        SmallDialogs.updateAppDialog(this, newVersionName, description);
    }

    private SocialNetworksManager socialNetworksManager;

    @Override
    synchronized public SocialNetworksManager getSocialNetworks() {
        if (this.socialNetworksManager == null)
            this.socialNetworksManager = new SocialNetworksManager(this);
        return this.socialNetworksManager;
    }

    @Override
    public IRouter getRouter() {
        return this.presenter.getRouter();
    }

    @Override public void restartApp() {
        // The activity finishes and the splash screen starts without a transition; finish only
        // schedules destruction, so startActivity still works afterwards.
        showInstantMessage(1000, R.string.app_restored_ok);

        Intent restart = new Intent(this, SplashActivity.class);
        restart.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(restart);
    }

    // KEYBOARDS

    private HideTouchOutsideManager keyboardHelper;

    // keyboardHelper is set in onCreate, so this must not be called before onCreate.
    @Override public void setupHideKeyboardOnTouchOutside(View hostView) {
        keyboardHelper.hideKeyboardOnTouchSubviews(hostView);
    }

    @Override
    public HideTouchOutsideManager getKeyboardHelper() {
        return this.keyboardHelper;
    }

    @Override
    public AgentSudoSuManager getAgentSudoSuManager() {
        if (this.agentSudoSuManager == null) this.agentSudoSuManager = new AgentSudoSuManager(this);
        return this.agentSudoSuManager;
    }

    // =========================================================================================== //

    @Override public void setupAppUIForProfile(Profile profile) {
        // Agent takes priority: a profile that is both agent and sudo-su is not treated as a
        // puppeteer. A null profile gives false for both.
        boolean isAgent = profile != null && profile.isAgent();
        boolean isPuppeteer = !isAgent && profile != null && profile.isSudoSu();
        if (isFinishing()) return;

        tabbar().setupIcons(isAgent);
        tabbar().decorateSudoSu(isPuppeteer);
        if (isPuppeteer) {
            // The name falls back from user name to first name to last name to the user id; with
            // all three names null and id 42, the label reads "Sudo Su: #42".
            String sudoSuUserName = profile.getUserName();
            if (sudoSuUserName == null) {
                sudoSuUserName = profile.getFirstName();
                if (sudoSuUserName == null) {
                    sudoSuUserName = profile.getLastName();
                    if (sudoSuUserName == null)
                        sudoSuUserName = "#" + profile.getUserId();
                }
            }
            sudoSuName.setText("Sudo Su: " + sudoSuUserName);
            sudoSuName.setVisibility(View.VISIBLE);
            // The label is made clickable and enabled only when shown, so that the long-press exit
            // works only in sudo mode.
            sudoSuName.setClickable(true);
            sudoSuName.setFocusableInTouchMode(true);
            sudoSuName.setEnabled(true);
        }
        else {
            sudoSuName.setVisibility(View.GONE);
            sudoSuName.setClickable(false);
            sudoSuName.setFocusableInTouchMode(false);
            sudoSuName.setEnabled(false);
        }
    }

    @Override protected void setupInstantMessageContainer(View messageContainer) {
        // The offset comes from the page's own snackbar offset if it has one, otherwise the bottom
        // bar offset when the tab bar is visible, otherwise 0.
        if (messageContainer == null) return;
        BasePage page = getCurrentFragment();
        setInstantMessageBottomOffset(messageContainer, page instanceof ISnackbarDelegate?
                ((ISnackbarDelegate) page).getSnackbarBottomOffset():
                tabbar().isVisible?
                        getResources().getDimensionPixelSize(R.dimen.bottom_bar_offset): 0
        );
    }

    private void setInstantMessageBottomOffset(View messageContainer, int bottomOffset) {
        if (messageContainer == null) return;
        // The margin is set on the container's parent, only when that parent uses margin layout
        // params, and a relayout is requested only if the value changed.
        View parent = (View) messageContainer.getParent();
        if (parent != null && parent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
            if (bottomOffset != layout.bottomMargin) {
                layout.bottomMargin = bottomOffset;
                parent.setLayoutParams(layout);
            }
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (tabbar != null) {
            // Clearing the flag and hiding the tab bar makes show(true) start from the hidden
            // state, so the icon states are redrawn for the new configuration.
            tabbar.isVisible = false; // force update tab icons states
            tabbar.setVisibility(View.GONE);
            tabbar.show(true);
            tabbar.postInvalidate();
        }
    }

    // Chat from Livechat

    private LiveChatManager liveChatManager;

    @Override public LiveChatManager getSupportChatPresenter() {
        if (liveChatManager == null) {
            // Built once, with the application context and the floating chat button from the
            // layout, and reused on later calls.
            liveChatManager = new LiveChatManager(
                    getApplicationContext(),
                    this,
                    ((FloatingLiveChatMenu) findViewById(R.id.chat_button))
            );
        }
        return liveChatManager;
    }

    @Override public INavigationHistory getNavigationHistory() { return getRouter(); }

    /**
     * Sets the new value for soft input mode, if it has changed.
     */
    @Override public void setAdjustWindowMode(int mode) {
        // The assignment inside the call updates the cached mode; for example, a second call with
        // SOFT_INPUT_ADJUST_RESIZE after onCreate leaves the window untouched.
        if (this.adjustWindowMode != mode) {
            getWindow().setSoftInputMode((this.adjustWindowMode = mode));
        }
    }

    @Override public AndroidInjector<Fragment> supportFragmentInjector() { return fragmentInjector; }

    @Override public Activity getActivity() { return this; }

}
