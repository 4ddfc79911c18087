package ng.jiji.app.pages.profile.delivery_old;

/**
 * The delivery orders screen: the seller's orders or the buyer's purchases, one tab at a time.
 */
public interface IOrdersView {

    /**
     * Requests keep the tab by its ordinal.
     */
    enum Tab {
        SELLER_ORDERS,
        BUYER_PURCHASES
    }

    void showTab(Tab tab);
}
