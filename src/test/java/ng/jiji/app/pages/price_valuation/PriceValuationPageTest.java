package ng.jiji.app.pages.price_valuation;

import static org.junit.Assert.assertTrue;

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
import ng.jiji.app.pages.advert.AdvertArea;

@RunWith(RobolectricTestRunner.class)
public class PriceValuationPageTest {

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
    public void valuationShowsThePriceRangeTheBackendComputed() {
        JijiActivity activity = AppStart.launch(null);
        // The cars list offers the valuation of its category.
        AdvertArea.open(activity, RequestBuilder.makeAdvertList(11, 0));
        AdvertArea.click(activity, R.id.valuation);
        assertTrue(String.valueOf(AppStart.currentPage(activity)), AppStart.currentPage(activity) instanceof PriceValuationPage);
        AdvertArea.click(activity, R.id.valuation);
        String texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(texts, texts.contains("Based on 2 ads"));
        assertTrue(texts, texts.contains("4,500,000 - 6,200,000"));
    }

    @Test
    public void valuationWithoutMatchingAdsSaysNoneWereFound() {
        JijiActivity activity = AppStart.launch(null);
        AdvertArea.open(activity, RequestBuilder.makePriceValuation(12));
        AdvertArea.click(activity, R.id.valuation);
        String texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(texts, texts.contains(activity.getString(R.string.no_ads_found)));
    }
}
