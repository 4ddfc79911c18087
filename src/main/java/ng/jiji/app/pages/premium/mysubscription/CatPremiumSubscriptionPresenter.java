/*
 * Presenter for the user's premium subscription page. setInitialData wraps the request parameters
 * in PremiumBalanceInfo, which present and the filtering helpers then read, so it must be called
 * first. present picks between an empty state and a full listing of boosts, tops and balances. The
 * click handlers build premium-services or premium-home requests for the view to open.
 * rechargeBalanceRequest loads recharge parameters asynchronously before navigating.
 */
package ng.jiji.app.pages.premium.mysubscription;

import com.annimon.stream.Stream;

import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.premium.mysubscription.model.BoostPremiumSubscription;
import ng.jiji.app.pages.premium.mysubscription.model.PremiumBalanceInfo;
import ng.jiji.app.pages.premium.mysubscription.model.TopPremiumSubscription;
import ng.jiji.app.pages.premium.mysubscription.view.IPremiumSubscriptionView;
import ng.jiji.app.pages.premium.recharge_balance.RechargeBalanceParams;
import ng.jiji.app.pages.premium.services.model.PackageType;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.utils.interfaces.Status;

public class CatPremiumSubscriptionPresenter extends BasePresenter<IPremiumSubscriptionView>{

    private PremiumBalanceInfo dataSource;

    public CatPremiumSubscriptionPresenter(IPremiumSubscriptionView view) {
        super(view);
    }

    public void setInitialData(PageRequest request){
        dataSource = new PremiumBalanceInfo(request.getParams());
    }

    public void present() {
        //view is in empty state
        if (!dataSource.hasActiveBoosts() && !dataSource.hasActiveTops() && !dataSource.hasTopsToApply()
                && !dataSource.hasPositiveRemainingBalance() && !dataSource.hasPositiveCashbackBalance()) {
            // The cashback balance is still displayed in the empty state. The check above requires
            // it to be non-positive, so this shows that total.
            view.displayCashbackBalance(dataSource.getTotalCashback());
            view.displayEmptyState(true);
        } else {
            // The empty state is turned off before the lists and balances are filled in.
            view.displayEmptyState(false);
            view.displayBoosts(dataSource.getBoosts());
            view.displayTops(dataSource.getTops());
            view.displayActiveTopAdsInfo(dataSource.getActiveTopsInfo());
            view.displayRemainingBalance(dataSource.getTotalRemaining());
            view.displayCashbackBalance(dataSource.getTotalCashback());
        }
    }

    /**
     * Opens premium services for the subscription's category with the boost package type
     * preselected.
     */
    public void upgradeSubscriptionClicked(BoostPremiumSubscription subscription) {
        PageRequest request = RequestBuilder.makePremiumServices(subscription.getCategory(),
                PackageType.BOOST);
        view.open(request);
    }

    /**
     * Same as the boost upgrade, but preselects the top package type.
     */
    public void upgradeTopClicked(TopPremiumSubscription subscription) {
        PageRequest request = RequestBuilder.makePremiumServices(subscription.getCategory(),
                PackageType.TOP);
        view.open(request);
    }

    public void premiumServicesRequest(){
        PageRequest request = RequestBuilder.makeCatPremiumHome();
        view.open(request);
    }

    /**
     * Returns only the boost packages whose hasRemaining is true. The list may be empty.
     */
    public List<BoostPremiumSubscription> getBoostPackagesWithRemainingBalance() {
        return Stream.of(dataSource.getBoosts())
                .filter(BoostPremiumSubscription::hasRemaining)
                .toList();
    }

    /**
     * Returns only the top packages whose hasRemaining is true. The list may be empty.
     */
    public List<TopPremiumSubscription> getTopPackagesWithRemainingBalance() {
        return Stream.of(dataSource.getTops())
                .filter(TopPremiumSubscription::hasRemaining)
                .toList();
    }

    /**
     * A loading indicator is shown here and hidden in the response callback. A response that
     * arrives after the page is gone returns early, without touching the view.
     */
    public void rechargeBalanceRequest() {
        view.callbacks().progressShow(R.string.loading);

        JijiApp.app().getApi().loadRechargeBalanceParams(
                new RechargeBalanceParams.Parser(),
                response -> {
                    // if we've left this page, just abort the update
                    if (view == null || view.isFinishing()) return;
                    // Hiding the progress is wrapped so that an exception there is logged and does
                    // not stop the error and result handling below.
                    try {
                        view.callbacks().progressHide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stops when the view reports it handled an error status, the response failed,
                    // or there is no result.
                    if (view.handleError(response.getStatus(), response.getErrorBody())
                            || !response.isSuccess() || response.getResult() == null) return;

                    RechargeBalanceParams params = (RechargeBalanceParams) response.getResult();
                    // On success, the source from the response goes to the recharge page. On
                    // failure, the server message is shown if present. Otherwise a generic error
                    // status goes through the view's error handling.
                    if (params.isOk()) {
                        view.open(RequestBuilder.makeRechargeBalance(params.getSource()));
                    } else {
                        if (params.getMessage() != null) {
                            view.showError(params.getMessage());
                        } else {
                            view.handleError(Status.S_ERROR, null);
                        }
                    }
                }
        );
    }
}
