package ng.jiji.app.navigation;

/**
 * What the page factory asks of the navigation while it creates a page.
 */
public interface IPageFactoryDelegate {

    /**
     * The referral of the page being opened: {listing type, position, ...}.
     */
    String[] referalInfo();
}
