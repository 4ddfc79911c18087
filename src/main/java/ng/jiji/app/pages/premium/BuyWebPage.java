/*
 * Shows a premium service's payment page in a web view and turns its navigation into app actions.
 * setInitialData reads the service, its payment URL, the picker origin and the target advert from
 * the page request. loadPage logs a checkout event and clears cached premium services before
 * loading. interceptUrlLoading checks each URL: the close URL goes back, while a success URL logs
 * the purchase, requests that URL, then shows a success dialog and opens a destination chosen by
 * service type with history cleared.
 */
package ng.jiji.app.pages.premium;

import android.net.Uri;
import android.os.Build;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.managers.DialogManager;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.pages.info.BaseWebPage;
import ng.jiji.app.pages.premium.recommendations.PickerOrigin;
import ng.jiji.bl_entities.premium_services.PremiumParser;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.premium_services.PremiumServiceType;
import ng.jiji.utils.interfaces.Status;

public class BuyWebPage extends BaseWebPage {

    /**
     * Fallback origin when the request carries an invalid index.
     */
    private PickerOrigin origin = PickerOrigin.PREMIUM_PACKAGES;
    private PremiumServiceItem premiumService;
    /**
     * Advert the payment is for, taken from the request id; zero or below means none, so a top
     * success then opens the user's ads.
     */
    private int targetAdvertId;

    public BuyWebPage() {
        layout = R.layout.fragment_user_buy_web;
    }

    @Override
    protected void setInitialData(final PageRequest request) {
        premiumService = PremiumParser.parsePremiumServiceItem(request.getParams());
        url = premiumService.getPaymentUrl();
        try {
            // origin_id is an index into PickerOrigin values: a missing key gives index 0, and an
            // index out of range throws and falls back to PREMIUM_PACKAGES.
            origin = PickerOrigin.values()[request.getParams().optInt("origin_id", 0)];
        } catch (Exception e) {
            origin = PickerOrigin.PREMIUM_PACKAGES;
        }
        targetAdvertId = request.getId();

        callbacks.topbar().setTitle(getTitle());
    }

    @Override
    protected CharSequence getTitle() {
        // Recharge uses its own title string; otherwise the title is Buy plus the full service
        // title, or a generic one before the service is parsed.
        if (premiumService != null && premiumService.getType() == PremiumServiceType.RECHARGE_BALANCE) {
            return getString(R.string.recharge_balance_title);

        } else
            return premiumService != null
                ? String.format("Buy %s", premiumService.getFullTitle())
                : "Buy premium service";
    }

    @Override
    protected void loadPage() {
        // The event is logged and the premium services cache cleared before the payment page
        // starts loading.
        trackPremiumServiceCheckout();
        JijiApp.app().getApi().clearPremiumServicesCache();
        super.loadPage();
    }

    @Override
    public void onPageLoaded() {
        super.onPageLoaded();
        if (isFinishing()) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(
                        "try{$.find(\"#solid__modal .solid-widget\")[0].style.setProperty(\"border-radius\", \"0px\");}catch(e){}",
                        null
                );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean interceptUrlLoading(final String url) {
        if (isClosePage(url)) {
            if (!isFinishing()) {
                back();
            }
            return true;
        }

        if (isSuccessPage(url)) {
            setPaymentSuccessful();
            callSuccessWebPage(url);
            return true;
        }

        return false;
    }

    private boolean isSuccessPage(final String url) {
        if (premiumService.getSuccessUrl() != null && url.startsWith(premiumService.getSuccessUrl())) {
            return true;

        } else if (url.contains("/sc/success/")) {
            if (url.contains(ApiPrefs.ROOT_DOMAIN + "/"))
                return true;
        }
        return false;
    }

    private boolean isClosePage(final String url) {
        // Prefix match, so any path or query after the close URL still counts.
        return url.startsWith(premiumService.getCloseUrl());
    }

    /**
     * Logs the purchase, then drops invoice_presentation from the params of the request back
     * navigation would return to, when that is the premium services category page; errors are only
     * printed.
     */
    private void setPaymentSuccessful() {
        trackPremiumServicePurchase();
        try {
            PageRequest pr = callbacks.getRouter().backRequest();
            if (pr != null && pr.layout_2 == R.layout.fragment_cat_premium_services
                    && pr.getParams() != null) {
                pr.getParams().remove("invoice_presentation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when parsing fails or the query has no order_id.
     */
    private String getOrderIdFromQuery(final String url) {
        try {
            return Uri.parse(url).getQueryParameter("order_id");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The order id is read before the request. Once the success URL's response arrives, progress
     * is hidden and the success flow opens, unless the page is finishing by then; the response
     * itself is not examined.
     */
    private void callSuccessWebPage(final String url) {
        callbacks.progressShow(R.string.loading);

        final String orderId = getOrderIdFromQuery(url);
        JijiApp.app().getApi().getWebPage(url, response -> {
            if (isFinishing()) {
                return;
            }
            try {
                callbacks.progressHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
            openSuccessPage(orderId);
        });
    }

    private void openSuccessPage(final String orderId) {
        // RECHARGE_BALANCE and BOOST have their own flows; every other type, TOP included, uses
        // the top flow.
        switch (premiumService.getType()) {
            case RECHARGE_BALANCE:
                openRechargeBalanceSuccessPage(orderId);
                break;
            case BOOST:
                openBoostPaymentSuccessful(orderId);
                break;
            default:
                openTopPaymentSuccessful();
        }
    }

    private void openTopPaymentSuccessful() {
        new DialogManager(callbacks).showTopPaymentSuccessful(premiumService, origin, targetAdvertId);
        // Opens the target advert when there is one, otherwise the user's ads list, with history
        // cleared.
        PageRequest pr = targetAdvertId > 0
                ? RequestBuilder.makeAdvert(targetAdvertId, new AdItemListInfo(AdItemReferral.DIRECT,0))
                : RequestBuilder.makeUserAds();
        getRouter().openWithAnim(pr, NavigationParams.CLEAR_HISTORY());
    }

    private void openRechargeBalanceSuccessPage(String orderId) {
        // The success dialog may receive null when the request has no success_dlg object.
        new DialogManager(callbacks).showBalanceRecharged(premiumService, origin, request.getParams().optJSONObject("success_dlg"));
        // The delivery recharge origin returns to delivery; every other origin goes to premium
        // subscriptions.
        if (origin == PickerOrigin.DELIVERY_RECHARGE_BALANCE) {
            getRouter().openWithAnim(RequestBuilder.makeDelivery(), NavigationParams.CLEAR_HISTORY());
        } else {
            getRouter().openWithAnim(RequestBuilder.makePremiumSubscriptions(), NavigationParams.CLEAR_HISTORY());
        }
    }

    private void openBoostPaymentSuccessful(final String orderId) {
        // With an order id, subscriptions are fetched first and a non-null S_OK result opens the
        // subscriptions page for that target. Otherwise, as with no order id at all, the plain
        // subscriptions page opens.
        if (orderId != null) {
            JijiApp.app().getApi().catPremiumSubscriptions(
                    (target, status) -> {
                        if (isFinishing()) {
                            return;
                        }
                        PageRequest pr = status == Status.S_OK && target != null
                                ? RequestBuilder.makePremiumSubscriptions(target)
                                : RequestBuilder.makePremiumSubscriptions();
                        new DialogManager(callbacks).showBoostPaymentSuccessful(premiumService);
                        getRouter().openWithAnim(pr, NavigationParams.CLEAR_HISTORY());
                    }
            );
        } else {
            new DialogManager(callbacks).showBoostPaymentSuccessful(premiumService);
            getRouter().openWithAnim(RequestBuilder.makePremiumSubscriptions(), NavigationParams.CLEAR_HISTORY());
        }
    }

    private void trackPremiumServiceCheckout() {
        // The event carries the payment URL, or the service id when there is no URL, plus the
        // lowercase origin name, falling back to PREMIUM_PACKAGES for a null origin.
        JijiApp.app().getEventsManager().log(
                new Event.InitiatedPremiumServices(premiumService.getPaymentUrl()!=null ? premiumService.getPaymentUrl() : premiumService.getId(), (origin!=null ? origin : PickerOrigin.PREMIUM_PACKAGES).name().toLowerCase()));
    }

    private void trackPremiumServicePurchase() {
        // Both recharge origins log a balance recharge; every other origin logs a purchase with a
        // flag that is true for TOP.
        switch (origin) {
            case RECHARGE_BALANCE:
            case DELIVERY_RECHARGE_BALANCE:
                JijiApp.app().getEventsManager().log(
                        new Event.RechargeBalance(premiumService.getPaymentUrl()!=null ? premiumService.getPaymentUrl() : premiumService.getId(), (origin!=null ? origin : PickerOrigin.PREMIUM_PACKAGES).name().toLowerCase()));
                break;
            default:
                JijiApp.app().getEventsManager().log(
                        new Event.PurchasedPremiumServices(
                                premiumService.getPaymentUrl()!=null ? premiumService.getPaymentUrl() : premiumService.getId(),
                                premiumService.getType() == PremiumServiceType.TOP,
                                (origin!=null ? origin : PickerOrigin.PREMIUM_PACKAGES).name().toLowerCase()
                        ));
        }
    }

    @Override
    public String getPageName() {
        return "BuyWebview";
    }
}
