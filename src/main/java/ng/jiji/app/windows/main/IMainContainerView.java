/*
 * Declares the screen side of the main container. It bundles region suggestion, page-navigation
 * callbacks, required-update callback, navigation callbacks and router view roles. On top of these
 * it adds alerts, region picking, sign-in dialogs or pages, feature and first-launch
 * presentations, runtime permission requests, auth-error and Play Services error resolution, and
 * the one-tap sign-in window.
 */
package ng.jiji.app.windows.main;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;

import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.UserAction;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.managers.UpdateAppManager;
import ng.jiji.app.navigation.IPageNavigationManagerCallbacks;
import ng.jiji.app.navigation.IRouterView;
import ng.jiji.app.presentation.RegionSuggestionPresenter;
import ng.jiji.presentations.AppFeature;
import ng.jiji.presentations.region.IRegionSuggestionDelegate;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.permissions.IPermissionListener;

public interface IMainContainerView extends RegionSuggestionPresenter.IRegionSuggestionView,
    IPageNavigationManagerCallbacks,
    UpdateAppManager.UpdateAppRequiredCallback,
    NavigateCallbacks,
    IRouterView {

    void showAlert(String text);

    void showRegionPicker();
    void showRegionSuggestDialog(IRegionSuggestionDelegate presenter, Region suggestRegion);

    /**
     * Both sign-in entry points receive the page request together with the user action that led to
     * sign-in.
     */
    void showSignInDialog(PageRequest pr, UserAction reason);
    void openSignInPage(PageRequest pr, UserAction reason);

    void showFeaturePresentation(AppFeature feature);
    void showFirstLaunchPresentation(PageRequest pr);

    /**
     * The permission outcome is reported through the given listener rather than returned.
     */
    void requestPermission(String permission, IPermissionListener listener);

    void resolveAuthErrorForRequest(UserAction reason, PageRequest pr);

    void restorePageBars();
    void resolvePlayServicesErrors();
    void showOneTapSignInWindow(BeginSignInRequest beginSignInRequest);
}
