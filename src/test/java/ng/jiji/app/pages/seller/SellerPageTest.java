package ng.jiji.app.pages.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import apiserver.BackgroundStand;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.advert.AdvertArea;

@RunWith(RobolectricTestRunner.class)
public class SellerPageTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sellerPageListsTheSellersAds() {
        JijiActivity activity = AppStart.launch(null);
        AdvertArea.open(activity, RequestBuilder.makeProfileAds(AdvertArea.TUNDE, "Tunde Bello", null, null));
        assertTrue(AppStart.currentPage(activity) instanceof SellerPage);
        String texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(texts, texts.contains("Apple iPhone 11 64GB"));
        assertTrue(texts, texts.contains("Samsung Galaxy A12"));
        assertFalse(texts, texts.contains("Toyota Camry 2012"));
        // Tunde has no web site
        assertFalse(texts, texts.contains("null"));
    }

    @Test
    public void aWebSiteWrittenWithoutItsSchemeOpensItsHost() {
        BackgroundStand.website(server, "ada@example.com", "//adamotors.example");
        JijiActivity activity = AppStart.launch(null);
        AdvertArea.open(activity, RequestBuilder.makeProfileAds(AdvertArea.ADA, "Ada", null, null));
        AdvertArea.click(activity, R.id.web_site_link);
        assertEquals("http://adamotors.example", activity.getRouter().currentRequest().getExtraUrl());
    }

    @Test
    public void newestFirstSortAsksTheBackendForTheNewestAds() {
        JijiActivity activity = AppStart.launch(null);
        AdvertArea.open(activity, RequestBuilder.makeProfileAds(AdvertArea.TUNDE, "Tunde Bello", null, null));
        AdvertArea.click(activity, R.id.sort_by);
        AdvertArea.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Newest first");
        AppStart.idle(1500);
        boolean asked = false;
        for (String line : new java.util.ArrayList<>(server.received)) {
            asked |= line.contains("/user_ads_" + AdvertArea.TUNDE) && line.contains("sort_by=new");
        }
        assertTrue(String.valueOf(server.received), asked);
        String texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(texts, texts.indexOf("Sales representative") < texts.indexOf("Apple iPhone 11 64GB"));
    }
}
