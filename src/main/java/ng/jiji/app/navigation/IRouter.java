package ng.jiji.app.navigation;

import ng.jiji.app.api.PageRequest;
import ng.jiji.networking.base.OnFinish;

/**
 * Several methods here redeclare ones from IPageNavigationManager with identical signatures, so a
 * single implementation satisfies both interfaces.
 */
public interface IRouter extends IPageNavigationManager {
    PageRequest backRequest();

    void removeSamePagesFromHistory(PageRequest request, int fragmentLayoutResId);

    void clearHistoryAfterLogin();

    OnFinish getPageRedirectApiCallback(final PageRequest request);

    PageRequest currentRequest();

    void open(PageRequest request);

    void goBack();

    void goHome();

    void openWithAnim(PageRequest request, NavigationParams params);

    void clearHistory();

    /**
     * Removes a demo fragment
     */
    void removeDemoPages();

    /**
     * Opens the latest page with its layout ID again. Used for refreshing current page
     */
    void refreshPage();
}
