/*
 * History operations a page navigation can request, carried by NavigationParams.
 */
package ng.jiji.app.navigation;

public enum HistoryAction {
    PUSH, POP, ROLLBACK, REPLACE, FADE, SWAP, CLEAR_HISTORY, APPEAR, NO_ANIM
}
