package ng.jiji.app.pages.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.HttpURLConnection;
import java.util.List;

import apiserver.ApiServer;
import apiserver.StoreView;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.SellerSession;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.premium.recharge_balance.RechargeBalancePage;

/** Issue 16's jobs: packages of a category, buying one (always unpaid), subscription, recharge. */
@RunWith(RobolectricTestRunner.class)
public class PremiumJobsTest {

    private ApiServer server;
    private JijiActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
        activity = SellerSession.signedIn("ada@example.com", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> screen() {
        return SellerSession.shownTexts(activity.getWindow().getDecorView());
    }

    private BasePage openPackages() {
        String adId = StoreView.advertsOf(server, "ada@example.com").get(0).get("id").getAsString();
        return SellerSession.open(activity, RequestBuilder.makePremiumServices(adId));
    }

    @Test
    public void packagesOfTheBackendAreListedWithPrices() {
        openPackages();
        assertTrue(screen().toString(), screen().contains("TOP 7 days"));
        assertTrue(screen().toString(), screen().contains("7 days"));
        assertTrue(screen().toString(), screen().contains("30 days"));
        assertTrue(screen().toString(), screen().contains("\u20a6 2,500"));
    }

    @Test
    public void theBoostTabListsTheBoostPackages() {
        android.view.View page = openPackages().getView();
        page.findViewById(R.id.boost_title).performClick();
        AppStart.idle(1500);
        // one chart column per kind of boost, the second chosen first, with its duration and price
        List<String> shown = screen();
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Boost", "VIP", "VIP 90 days", "\u20a6 40,000")));
        ((android.view.ViewGroup) page.findViewById(R.id.premium_chart)).getChildAt(0).performClick();
        AppStart.idle(500);
        assertTrue(screen().toString(), screen().containsAll(java.util.Arrays.asList("Boost 30 days", "\u20a6 15,000")));
    }

    @Test
    public void theHomePageShowsItsSvgBannerAndOpensACategorysPackagesWhoseBannerLinks() {
        BasePage home = SellerSession.open(activity, RequestBuilder.makeCatPremiumHome());
        AppStart.idle(1000);
        assertEquals(android.view.View.VISIBLE, home.getView().findViewById(R.id.svg_banner_block).getVisibility());
        assertTrue(((android.widget.ImageView) home.getView().findViewById(R.id.svg_banner)).getDrawable() != null);

        home.getView().findViewWithTag("real-estate").performClick();
        AppStart.idle(2500);
        BasePage services = AppStart.currentPage(activity);
        assertTrue(services.getClass().getName(), services instanceof ng.jiji.app.pages.premium.services.view.CatPremiumServicesPage);
        assertTrue(screen().toString(), screen().contains("TOP 7 days"));
        android.view.ViewGroup categories = services.getView().findViewById(R.id.categories_layout);
        for (int i = 0; i < categories.getChildCount(); i++) {
            android.widget.TextView c = (android.widget.TextView) categories.getChildAt(i);
            assertEquals(c.getText().toString(), "Property".contentEquals(c.getText()), c.isSelected());
        }

        // the banner's link (the ad types compared) is routed
        AppStart.idle(1000);
        services.getView().findViewById(R.id.svg_banner).performClick();
        AppStart.idle(1000);
        assertTrue(AppStart.currentPage(activity) instanceof ng.jiji.app.pages.premium.landing.CatPremiumServicesAboutPage);
    }

    @Test
    public void buyingAPackageOpensThePaymentPageWhichStaysUnpaid() throws Exception {
        android.view.View packages = openPackages().getView();
        packages.findViewById(R.id.boost_title).performClick();
        packages.findViewById(R.id.buy).performClick();
        AppStart.idle(1500);
        BasePage buy = AppStart.currentPage(activity);
        assertTrue(buy.getClass().getName(), buy instanceof BuyWebPage);
        WebView web = findWebView(buy.getView());
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        String host = "http://" + ng.jiji.app.net.ApiPrefs.DEBUG_HOST;
        assertEquals(host + "/api/v1/pay/vip-90", url);

        // The payment page the web view shows: the backend takes no payment.
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(402, c.getResponseCode());
        assertFalse(StoreView.orders(server).get(0).get("paid").getAsBoolean());
        assertTrue(AppStart.currentPage(activity) instanceof BuyWebPage);

        // Leaving through the payment page's close link goes back to the packages on the chosen tab, still unpaid.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, host + "/api/v1/pay/close"));
        AppStart.idle(1000);
        BasePage back = AppStart.currentPage(activity);
        assertTrue(back.getClass().getName(), back instanceof ng.jiji.app.pages.premium.services.view.CatPremiumServicesPage);
        assertTrue(back.getView().findViewById(R.id.boost_title).isSelected());
        assertEquals(1, StoreView.orders(server).size());
    }

    @Test
    public void thePickerPreselectsTheRecommendedPackageAndBuysItUnpaid() {
        int adId = StoreView.advertsOf(server, "ada@example.com").get(0).get("id").getAsInt();
        BasePage picker = SellerSession.open(activity, RequestBuilder.makePremiumPicker(
                ng.jiji.app.pages.premium.recommendations.PickerOrigin.TOPAD, adId, null));
        // the recommended package comes first and chosen, with its price
        assertTrue(screen().toString(), screen().containsAll(java.util.Arrays.asList("Most popular", "2,500", "7 days")));

        androidx.recyclerview.widget.RecyclerView list = picker.getView().findViewById(R.id.list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppStart.idle(500);
        picker.getView().findViewById(R.id.buy).performClick();
        AppStart.idle(1500);
        BasePage buy = AppStart.currentPage(activity);
        assertTrue(buy.getClass().getName(), buy instanceof BuyWebPage);
        assertEquals("http://" + ng.jiji.app.net.ApiPrefs.DEBUG_HOST + "/api/v1/pay/top-7",
                Shadows.shadowOf(findWebView(buy.getView())).getLastLoadedUrl());
        assertTrue(StoreView.orders(server).isEmpty());
    }

    @Test
    public void subscriptionAndRechargeShowTheBackendsBalance() {
        StoreView.setBalance(server, "ada@example.com", 12000);
        BasePage page = SellerSession.open(activity, RequestBuilder.makePremiumSubscriptions());
        // The backend holds no package and no bonus for her.
        assertTrue(screen().toString(), screen().contains("Bonus balance"));
        assertTrue(screen().toString(), screen().contains("0"));

        page.getView().findViewById(R.id.recharge_balance).performClick();
        AppStart.idle(1500);
        BasePage recharge = AppStart.currentPage(activity);
        assertTrue(recharge.getClass().getName(), recharge instanceof RechargeBalancePage);
        assertTrue(screen().toString(), screen().contains("Balance: \u20a6 12,000"));
    }

    @Test
    public void theSubscriptionPageShowsTheHeldBoostWhoseUpgradeOpensItsCategorysBoostTab() {
        StoreView.holdSubscription(server, "ada@example.com", "boosts", "{\"id\": 5, \"title\": \"Boost\","
                + " \"title_full\": \"Boost 30 days\", \"category\": \"real-estate\", \"category_text\": \"Property\","
                + " \"date_from\": \"01.12.2026\", \"date_to\": \"31.12.2026\", \"remaining\": \"\u20a6 9,000\"}");
        BasePage page = SellerSession.open(activity, RequestBuilder.makePremiumSubscriptions());
        assertTrue(screen().toString(), screen().containsAll(java.util.Arrays.asList(
                "Boost 30 days", "Property", "01.12.2026 - 31.12.2026", "Remaining: \u20a6 9,000")));

        page.getView().findViewById(R.id.boost_upgrade).performClick();
        AppStart.idle(2500);
        BasePage services = AppStart.currentPage(activity);
        assertTrue(services.getClass().getName(), services instanceof ng.jiji.app.pages.premium.services.view.CatPremiumServicesPage);
        assertTrue(services.getView().findViewById(R.id.boost_title).isSelected());
        android.view.ViewGroup categories = services.getView().findViewById(R.id.categories_layout);
        for (int i = 0; i < categories.getChildCount(); i++) {
            android.widget.TextView c = (android.widget.TextView) categories.getChildAt(i);
            assertEquals(c.getText().toString(), "Property".contentEquals(c.getText()), c.isSelected());
        }
    }

    @Test
    public void rechargeBelowTheMinimumIsRefusedBeforeSending() {
        StoreView.setBalance(server, "ada@example.com", 12000);
        BasePage page = SellerSession.open(activity, RequestBuilder.makePremiumSubscriptions());
        page.getView().findViewById(R.id.recharge_balance).performClick();
        AppStart.idle(1500);
        BasePage recharge = AppStart.currentPage(activity);
        EditText amount = findEditText(recharge.getView());
        amount.setText("100");
        SellerSession.clickText(recharge.getView(), "Recharge");
        AppStart.idle(1000);
        assertTrue(screen().toString(), screen().contains("The minimum is 500"));
        assertFalse(server.received.toString(), server.received.contains("POST /api/v1/profile/recharge_balance"));
    }

    private static WebView findWebView(android.view.View v) {
        return (WebView) SellerSession.find(v, WebView.class);
    }

    private static EditText findEditText(android.view.View v) {
        return (EditText) SellerSession.find(v, EditText.class);
    }
}
