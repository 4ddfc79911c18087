package ng.jiji.app.common.page.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.config.RequestCache;
import ng.jiji.app.managers.LiveChatManager;
import ng.jiji.app.managers.adcontacts.IAdvertListPage;
import ng.jiji.app.navigation.IRouter;
import ng.jiji.app.pages.advert.interfaces.AdvertAction;
import ng.jiji.app.pages.search_filters.FiltersPickerActivity;
import ng.jiji.app.pages.search_filters.ISearchFilterCallbacks;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.views.bars.BottomTabBar;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.app.windows.dialogs.BaseDialogFragment;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.premium_services.PremiumServiceType;
import ng.jiji.fluentsnackbar.InstantMessageManager;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.permissions.IPermissionListener;
import ng.jiji.views.page.IPageContext;

import org.json.JSONObject;

/**
 * Base fragment for app pages. The host activity must implement NavigateCallbacks. The page tracks
 * whether its UI may still be touched and forwards navigation, bars, messages and permissions to
 * the host.
 */
public abstract class BasePage extends Fragment
        implements IPageContext, IBasePageView, View.OnClickListener
{

    protected NavigateCallbacks callbacks;

    public PageRequest request;

    /**
     * False until the view is created, started, resumed or restored, and false again after state
     * is saved. While false, isFinishing returns true and UI calls return early.
     */
    private boolean uiAvailable = false;
    /**
     * When true, onStop calls saveViewState. back() clears it so a page being left backwards is
     * not saved. Forward navigation and activity launches set it again.
     */
    protected boolean shouldSaveStateOnPageLeave = true;
    /**
     * Set when an activity is launched. It blocks further launches until resume, an activity
     * result or a permission result clears it, so a double tap starts only one activity.
     */
    private boolean ignoreNewActivitiesUntilResume = false;

    protected int layout = R.layout.noconnection_fragment;

    private InstantMessageManager instantMessageManager;
    private IPermissionListener permissionCallbacks;

    protected void detachBars() {}
    protected void saveViewState() {}
    public void prepareToLeave() {}

    protected int getAdjustWindowMode() { return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE; }
    protected boolean isSupportLiveChatMenuVisible() { return false; }
    protected BarAppearance getBottomBarAppearance() { return BarAppearance.VISIBLE; }
    protected AppTab getBottomBarTab() { return null; }
    public String getPageName() { return null; }
    protected Set<Integer> getTopBarButtons() { return null; }

    protected BasePresenter<?> presenter() { return null; }

    public Map<String, Object> getPageParameters() {
        BasePresenter<?> presenter = presenter();
        if (presenter != null) {
            return presenter.getPageParameters();
        }

        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a request the page has nothing to show and returns no view. onCreate restores
        // the request after recreation.
        if (request == null) return null;

        // Marked available before inflation so the isFinishing check below can pass and the bars
        // get set up.
        setUIAvailable(true);

        View view;
        try {
            view = inflater.inflate(layout, container, false);

            // Breadcrumb of the class name, plus ":" and the id when the id is positive, e.g.
            // ":42" for id 42.
            FirebaseCrashlytics
                    .getInstance()
                    .log(
                        getClass().getSimpleName()
                                + (request == null || request.getId() <= 0 ? "" : ":" + request.getId())
                    );

        } catch (OutOfMemoryError ex) {
            // Running out of memory while inflating falls back to an empty view with a 2000 ms
            // message instead of crashing.
            JijiApp.app().getEventsManager().log(new Event.NonFatal(ex));
            showInstantMessage(2000, R.string.out_of_memory_error);
            view = new View(getContext());
        }

        if (!isFinishing()) {
            updateBars(callbacks);
        }

        return view;
    }

    /**
     * Bar setup errors are logged as non-fatal so they never abort view creation.
     */
    public void updateBars(NavigateCallbacks callbacks) {
        try {
            setupTopBar(callbacks.topbar());
            setupBottomBar(callbacks.tabbar());
            setupSupportLiveChat(callbacks.getSupportChatPresenter());
        } catch (Exception e) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
        }
    }

    private void setUIAvailable(boolean uiAvailable) {
        this.uiAvailable = uiAvailable;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setUIAvailable(true);
    }

    public int getTopBarLayout() {
        return R.layout.menu_def_back;
    }

    public void setupBottomBar(BottomTabBar tabbar) {
        // The interactive variants differ here only in initial visibility.
        switch (getBottomBarAppearance()) {
            case INTERACTIVE_INITIALLY_VISIBLE:
            case VISIBLE: tabbar.show(true); break;
            case INTERACTIVE_INITIALLY_HIDDEN:
            case HIDDEN: tabbar.show(false); break;
        }
        tabbar.highlightTab(getBottomBarTab());
    }

    public void setupSupportLiveChat(LiveChatManager liveChat) {
        if (isSupportLiveChatMenuVisible()) {
            liveChat.show();
        } else {
            liveChat.hide();
        }
    }

    public void setupTopBar(TopBar topbar) {
        if (isFinishing()) return;
        topbar.setLayout(getContext(), getTopBarLayout());
        topbar.setOnClickListener(this, getTopBarButtons());
        topbar.setTitle(getTitle());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.filter_btn) {
            if (this instanceof ISearchFilterCallbacks)
                ((ISearchFilterCallbacks) this).openFiltersForPage();

        } else if (id == R.id.post_ad_button) {
            callbacks.getRouter().open(RequestBuilder.makePostAd(null));

        } else if (id == R.id.topad) {
            if (this instanceof IAdvertListPage) {
                IAdvertListPage me = (IAdvertListPage)this;
                me.getAdContactsManager().itemTopAd(me, callbacks, view);
            }

        } else if (id == R.id.advert_msg) {
            if (this instanceof IAdvertListPage) {
                IAdvertListPage me = (IAdvertListPage)this;
                me.getAdContactsManager().itemMessage(callbacks, view);
            }

        } else if (id == R.id.advert_call) {
            if (this instanceof IAdvertListPage) {
                IAdvertListPage me = (IAdvertListPage)this;
                me.getAdContactsManager().itemCall(callbacks, view);
            }

        } else if (id == R.id.title || id == R.id.back){
            back();

        } else {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(new RuntimeException("Unhandled click: " + getClass().getSimpleName() + ": " + view)));
        }
    }

    @Override
    public void open(PageRequest request) {
        // Leaving forward keeps this page's state saved in onStop.
        shouldSaveStateOnPageLeave = true;
        if (isFinishing()) return; // Die gracefully.
        callbacks.getRouter().open(request);
    }

    public boolean back() {
        if (isFinishing()) return false; // Die gracefully.

        IRouter router = getRouter();
        if (router != null) {
            // Going back discards the page, so onStop skips saveViewState.
            shouldSaveStateOnPageLeave = false;
            router.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After recreation the request comes from the bundle written in onSaveInstanceState.
        if (request == null && savedInstanceState != null) {
            request = RequestCache.extractCurrentRequest(getApplicationContext(), savedInstanceState);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Attaching to a host that is not NavigateCallbacks fails here.
            callbacks = (NavigateCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Context must implement NavigateCallbacks.");
        }
    }

    /**
     * Taken lazily from the host and cached. It needs callbacks, so the first call must happen
     * while attached.
     */
    private InstantMessageManager getInstantMessageManager() {
        if (instantMessageManager == null) {
            instantMessageManager = callbacks.getInstantMessageManager();
        }
        return instantMessageManager;
    }

    public void showInstantMessageWithAction(String text, int actionTextId, View.OnClickListener listener) {
        if (isFinishing()) return;
        if (callbacks != null) {
            // A weak reference lets the message check the page without keeping it alive.
            final WeakReference<BasePage> thisRef = new WeakReference<>(this);

            // Custom text is used only when both text and action text are given. Otherwise the
            // no-connection text with a retry action is shown.
            final boolean binded = (text != null && actionTextId != 0);
            // Integer.MAX_VALUE as duration keeps this message up far longer than ordinary ones.
            getInstantMessageManager()
                    .newMessage(binded ? text : getString(R.string.no_connection_short))
                    .duration(Integer.MAX_VALUE)
                    .actionText(binded ? actionTextId : R.string.retry)
                    .action(listener)
                    .show(view -> {
                        // The message shows only if the page still exists and is not finishing.
                        BasePage safeThis = thisRef.get();
                        return (safeThis != null) && !safeThis.isFinishing();
                    });
        }
    }

    @Override
    public void showInstantMessage(int duration, String message, Object... args) {
        // duration = -1 is a hack for alerts
        if (duration == -1) {
            // The message is formatted with String.format and shown as an alert in the activity
            // context.
            BaseDialogFragment.alert(getActivityContext(), String.format(message, args), 0);
            return;
        }

        getInstantMessageManager().showInstantMessage(duration, message, args);
    }

    @Override
    public void showInstantMessage(int duration, int message, Object... args) {
        // duration = -1 is a hack for alerts
        if (duration == -1) {
            BaseDialogFragment.alert(getActivityContext(), getString(message, args), 0);
            return;
        }

        getInstantMessageManager().showInstantMessage(duration, message, args);
    }

    protected CharSequence getTitle() {
        return getPageName();
    }

    public IRouter getRouter() {
        return callbacks.getRouter();
    }

    public PageRequest getRequest() {
        return request;
    }

    public void setRequest(PageRequest request) {
        this.request = request;
    }

    @Override
    public final Context getApplicationContext() {
        // Falls back from the host, to the fragment's own context, to the application object, so a
        // context is still available after detach.
        if (callbacks != null) {
            return callbacks.getApplicationContext();

        } else if (super.getContext() != null) {
            return super.getContext().getApplicationContext();

        } else {
            return JijiApp.app();
        }
    }

    @Override
    public final Context getContext() {
        // While attached, the host activity itself is the context.
        return callbacks != null
                ? (Context) callbacks
                : super.getContext();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Persisted so onCreate can restore it after recreation.
        if (request != null) {
            RequestCache.saveCurrentRequest(getApplicationContext(), outState, request);
        }

        super.onSaveInstanceState(outState);
        // After state is saved, isFinishing returns true until the page starts, resumes or
        // restores its view again.
        setUIAvailable(false);
    }

    @Override
    public void onDetach() {
        // Cleared so later calls see isFinishing true instead of reaching a detached host.
        callbacks = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        detachBars();
        callbacks = null;
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The modal activity has returned, so new launches are allowed again.
        ignoreNewActivitiesUntilResume = false;
        try {
            callbacks.hideSoftKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setUIAvailable(true);
        // This method is final, so subclasses handle results in onModalActivityResult.
        onModalActivityResult(requestCode, resultCode, data);
    }

    protected void onModalActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2345:
                // Parsed only on success with data and when the page implements the filter
                // callbacks.
                if (resultCode == Activity.RESULT_OK && data != null
                        && this instanceof ISearchFilterCallbacks)
                {
                    FiltersPickerActivity.parseIntent(data, (ISearchFilterCallbacks) this);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean ensurePermissionsGranted(String[] permissions, int requestCode, IPermissionListener callbacks) {
        if (isFinishing()) return false;

        // Checks run only on API 16 and later. Below that the method returns true.
        if (Build.VERSION.SDK_INT >= 16) {
            Context ctx = getContext();
            if (ctx == null) ctx = getApplicationContext();

            // If any permission is missing, the whole set is requested and the method returns
            // false. Only one listener is kept, so a newer request replaces a pending one.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(ctx, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionCallbacks = callbacks;
                    requestPermissions(permissions, requestCode);
                    return false;
                }
            }
        }


        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ignoreNewActivitiesUntilResume = false;
        try {

            if (permissionCallbacks != null) {
                // Only the first result counts, and an empty result reports denied.
                permissionCallbacks.onRequestPermissionResult(
                        requestCode,
                        grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                );
                // The listener is one-shot and is cleared after it is called.
                permissionCallbacks = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideSnackbar() {
        try {
            // Clears only a manager that already exists and never creates one here.
            if (instantMessageManager != null) {
                instantMessageManager.clearMessageQueue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (shouldSaveStateOnPageLeave) {
            saveViewState();
        }
        hideSnackbar();
    }

    @Override
    public void onStart() {
        super.onStart();
        setUIAvailable(true);
    }

    @Override
    public void onResume() {
        // Returning to the page allows launches and UI work again.
        ignoreNewActivitiesUntilResume = false;
        setUIAvailable(true);

        super.onResume();
        if (isFinishing()) return; // Die gracefully.

        try {
            callbacks.setAdjustWindowMode(getAdjustWindowMode());
        } catch (Exception e) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean isFinishing() {
        // True when state was saved, there is no host, the host is finishing, or the fragment is
        // detached or removed.
        return !uiAvailable || callbacks == null || callbacks.isFinishing() || isDetached() || isRemoving();
    }

    @Override
    public boolean handleError(Status status, JSONObject error) {
        // A finishing page reports the error as handled.
        return isFinishing() || callbacks.handleError(status, error);
    }

    @Override
    public boolean handleError(Status status, JSONObject object, View.OnClickListener retry) {
        if (isFinishing()) return true;

        // A plain error shows a persistent retry message. Other statuses go to the host.
        if (status == Status.S_ERROR) {
            showInstantMessageWithAction(null, 0, retry);

        } else {
            return callbacks.handleError(status, object);
        }

        return true;
    }

    @Override
    public void startActivity(Intent intent) {
        // Ignored while an earlier launch is pending.
        if (ignoreNewActivitiesUntilResume) return;

        ignoreNewActivitiesUntilResume = true;
        shouldSaveStateOnPageLeave = true;
        try {
            if (callbacks != null) {
                callbacks.prepareToOpenModalActivity(intent);
            }
        } catch (Exception e) { e.printStackTrace(); }
        try {
            // Launch failures such as ActivityNotFoundException are logged as non-fatal.
            super.startActivity(intent);
        } catch (Exception e) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (ignoreNewActivitiesUntilResume) return;

        ignoreNewActivitiesUntilResume = true;
        shouldSaveStateOnPageLeave = true;
        try {
            if (callbacks != null) {
                callbacks.prepareToOpenModalActivity(intent);
            }
        } catch (Exception e) {e.printStackTrace();}
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public final NavigateCallbacks callbacks() {
        return callbacks;
    }

    protected final void openUrl(String url) {
        shouldSaveStateOnPageLeave = true;
        Intent iStore = new Intent(Intent.ACTION_VIEW);
        iStore.setData(Uri.parse(url));
        // Goes through startActivity, so the launch lock applies.
        startActivity(iStore);
    }


    public final void showCVContactsUnpaidAccess(AdvertAction action) {
        if (isFinishing()) return;

        Context ctx = getContext();
        if (ctx == null) return;

        new SmallDialogs.Builder(ctx, R.layout.dialog_cv_show_phone_denied)
                .withLabel(R.id.cv_action_details,
                        (action == AdvertAction.CHAT) ? R.string.cv_chat_denied : R.string.cv_show_contact_denied)
                .withButtons(new int[]{R.id.but_ok, R.id.close}, view -> {
                    // Only the OK button opens the boost premium service page.
                    if (view.getId() == R.id.but_ok) {
                        open(RequestBuilder.makePremiumService(PremiumServiceType.BOOST, null));
                    }
                }).show();
    }

    @Override
    public void runWithPermissions(String[] permissions, int requestCode, final Runnable action) {
        // Runs the action at once if the given permissions are already held. Otherwise it runs
        // after the permission answer, whatever the result, unless the page is finishing.
        if (ensurePermissionsGranted(permissions, requestCode, (request1, result) -> {
            if (isFinishing()) return;
            if (action != null) {
                action.run();
            }
        })){
            if (action != null) {
                action.run();
            }
        }
    }

    @Override
    public Context getActivityContext() {
        return getContext();
    }
}
