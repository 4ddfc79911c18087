package ng.jiji.app.pages;

/**
 * A page that may hold the user back when leaving it (e.g. unsaved changes).
 */
public interface ILeavePageHandler {

    /**
     * @return true if the page may be left now; false keeps the user on the page.
     */
    boolean requestLeavePage();
}
