package ng.jiji.app.pages.premium.mysubscription.view;

import java.util.List;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.app.pages.premium.mysubscription.model.ActiveTopAdsInfo;
import ng.jiji.app.pages.premium.mysubscription.model.BoostPremiumSubscription;
import ng.jiji.app.pages.premium.mysubscription.model.TopPremiumSubscription;

/**
 * Implemented by CatPremiumSubscriptionPage. The presenter calls these methods to fill the screen.
 */
public interface IPremiumSubscriptionView extends IBasePageView {
    /**
     * Displays an empty view state if user has not active subscriptions
     * @param isEmpty true if user has no any active subscription
     */
    void displayEmptyState(boolean isEmpty);

    /**
     * Displays list of user's active boost services
     * @param boosts list of active boost services
     */
    void displayBoosts(List<BoostPremiumSubscription> boosts);

    /**
     * Displays total remaining balance
     * @param remaining sum of users remaining balance
     */
    void displayRemainingBalance(String remaining);

    /**
     * Displays the cashback balance. Null is allowed, and the page then shows a zero amount in the
     * configured currency.
     */
    public void displayCashbackBalance(String cashback);
    /**
     * Displays list of top-ads subscriptions that user can use
     * @param tops list of top-ads subscriptions
     */
    void displayTops(List<TopPremiumSubscription> tops);

    /**
     * Displays information about currently active user's top-ads
     * @param info information about currently active top-ads
     */
    void displayActiveTopAdsInfo(ActiveTopAdsInfo info);

    /**
     * Shows an error
     * @param message error description
     */
    void showError(String message);

    /**
     * Re-declared from the base view interface, with its contract unchanged here.
     */
    @Override
    void open(PageRequest request);
}
