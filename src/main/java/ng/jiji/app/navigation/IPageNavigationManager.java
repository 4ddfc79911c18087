package ng.jiji.app.navigation;

import java.util.Set;

import ng.jiji.app.api.PageRequest;

/**
 * Navigation contract that combines page creation with history access, both inherited from the two
 * extended interfaces.
 */
public interface IPageNavigationManager extends IPageFactoryDelegate, INavigationHistory {

    void goHome();

    PageRequest startRequest();

    PageRequest currentRequest();

    PageRequest backRequest();

    String[] extendedReferalInfo();

    boolean tryNavigateBack();

    void addToStack(PageRequest pr);

    void clearHistory();

    /**
     * Opens a fragment with a user-specified history action and optional animation
     */
    void openWithAnim(PageRequest request, NavigationParams params);

    /**
     * Removes a demo fragment
     */
    void removeDemoPages();

    /**
     * Drops the requests with the given ids from history for pages of the given fragment layout.
     */
    void removeRequestsFromHistory(Set<Integer> idsOfRequestsToRemove, int fragmentLayoutResId);
}
