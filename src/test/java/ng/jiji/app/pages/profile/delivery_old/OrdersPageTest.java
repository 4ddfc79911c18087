package ng.jiji.app.pages.profile.delivery_old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.pages.auth.AuthScreens;
import ng.jiji.app.pages.profile_new.ProfileArea;

/** Delivery of an advert ordered by a buyer, and the orders and purchases lists it shows up in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersPageTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Ada's first active advert, as the lists carry it. */
    private JSONObject adasAdvert() throws Exception {
        return new JSONObject(ProfileArea.asUser(server, "ada@example.com", "secret1", "GET",
                "/api/v1/profile/adverts.json?status=active", null)).getJSONArray("results").getJSONObject(0);
    }

    private void adaDelivers() throws Exception {
        ProfileArea.asUser(server, "ada@example.com", "secret1", "POST", "/api/v1/profile/delivery_settings.json",
                "{\"address\":\"5 Allen Avenue\",\"region_id\":101}");
    }

    private BasePage orderAsTunde(JijiActivity activity, JSONObject advert) {
        BasePage page = ProfileArea.open(activity, RequestBuilder.makeAdvertOrderDelivery(Parsers.forAdItem().parseItem(advert)));
        assertEquals(AdvertDeliveryPage.class, page.getClass());
        ((EditText) page.getView().findViewById(R.id.address)).setText("12 Marina Road");
        ((EditText) page.getView().findViewById(R.id.phone)).setText("08039876543");
        page.getView().findViewById(R.id.order_delivery).performClick();
        AppStart.idle(1500);
        return AppStart.currentPage(activity);
    }

    @Test
    public void aBuyersDeliveryOrderShowsInTheirPurchasesAndANewOneIsCancelledByATap() throws Exception {
        adaDelivers();
        JSONObject advert = adasAdvert();
        JijiActivity activity = ProfileArea.signedIn("tunde@example.com", "secret2");
        BasePage purchases = orderAsTunde(activity, advert);
        assertEquals(OrdersPage.class, purchases.getClass());
        String shown = ProfileArea.texts(purchases.getView());
        assertTrue(shown, shown.contains(advert.getString("title") + "\n"));
        assertTrue(shown, shown.contains("new"));

        ProfileArea.tap(purchases.getView(), advert.getString("title"));
        assertTrue(server.received.toString(), server.received.stream().anyMatch(r -> r.startsWith("DELETE /api/v1/delivery/purchases/")));
        shown = ProfileArea.texts(purchases.getView());
        assertTrue(shown, shown.contains("cancelled"));
    }

    @Test
    public void theSellerSeesTheOrderAndATapThereCancelsNothing() throws Exception {
        adaDelivers();
        JSONObject advert = adasAdvert();
        orderAsTunde(ProfileArea.signedIn("tunde@example.com", "secret2"), advert);
        JijiActivity activity = ProfileArea.signedIn("ada@example.com", "secret1");
        BasePage orders = ProfileArea.open(activity, RequestBuilder.makeDeliveryHome(false));
        String shown = ProfileArea.texts(orders.getView());
        assertTrue(shown, shown.contains(advert.getString("title")));
        ProfileArea.tap(orders.getView(), advert.getString("title"));
        assertFalse(server.received.toString(), server.received.stream().anyMatch(r -> r.startsWith("DELETE ")));
    }

    @Test
    public void anOrderWithoutAnAddressIsRefusedAndThePageStays() throws Exception {
        adaDelivers();
        JSONObject advert = adasAdvert();
        JijiActivity activity = ProfileArea.signedIn("tunde@example.com", "secret2");
        BasePage page = ProfileArea.open(activity, RequestBuilder.makeAdvertOrderDelivery(Parsers.forAdItem().parseItem(advert)));
        page.getView().findViewById(R.id.order_delivery).performClick();
        AppStart.idle(1500);
        assertTrue(AuthScreens.shown(activity), AuthScreens.shown(activity).contains("Enter the address"));
        assertEquals(AdvertDeliveryPage.class, AppStart.currentPage(activity).getClass());
        assertEquals(0, new JSONObject(ProfileArea.asUser(server, "tunde@example.com", "secret2", "GET",
                "/api/v1/delivery/purchases.json", null)).getJSONArray("results").length());
    }

    @Test
    public void withoutTheSellersDeliveryNothingCanBeOrdered() throws Exception {
        JijiActivity activity = ProfileArea.signedIn("tunde@example.com", "secret2");
        BasePage page = ProfileArea.open(activity, RequestBuilder.makeAdvertOrderDelivery(Parsers.forAdItem().parseItem(adasAdvert())));
        assertTrue(ProfileArea.texts(page.getView()).contains(page.getString(R.string.delivery_not_available)));
        assertFalse(page.getView().findViewById(R.id.order_delivery).isShown());
    }
}
