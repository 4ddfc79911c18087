package ng.jiji.app.pages.favorites;

import static ng.jiji.app.pages.advert.AdvertArea.IPHONE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import apiserver.TestData;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.pages.advert.AdvertArea;

/** Favourites: an advert saved from its page is listed; a saved search is listed and opens its results. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesPagesTest {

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
    public void advertSavedFromItsPageIsListedInFavorites() {
        JijiActivity activity = AdvertArea.signedIn("ada@example.com", "secret1");
        AdvertArea.open(activity, RequestBuilder.makeAdvert(IPHONE, new AdItemListInfo(AdItemReferral.ADS_LIST, 0)));
        AdvertArea.click(activity, R.id.toggle_fav);
        AdvertArea.open(activity, RequestBuilder.makeFavorites());
        String texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(texts, texts.contains("Apple iPhone 11 64GB"));
    }

    @Test
    public void searchSavedFromItsResultsIsListedAndOpensThem() {
        JijiActivity activity = AdvertArea.signedIn("ada@example.com", "secret1");
        AdvertArea.open(activity, RequestBuilder.makeAdvertList(0, 0, "used"));
        AdvertArea.click(activity, R.id.favorites);
        AdvertArea.click(activity, R.id.tab_fav);
        AdvertArea.click(activity, R.id.subscribes);
        String texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(texts, texts.contains("Count: 1") && texts.contains("used"));
        AdvertArea.click(activity, R.id.subscription);
        AppStart.idle(2000);
        texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(texts, texts.contains("Found 3 ads") && texts.contains("Honda Accord 2015"));
    }

    @Test
    public void viewedAdvertIsListedInRecentlyViewed() {
        JijiActivity activity = AppStart.launch(null);
        AdvertArea.open(activity, RequestBuilder.makeAdvert(IPHONE, new AdItemListInfo(AdItemReferral.ADS_LIST, 0)));
        AdvertArea.open(activity, RequestBuilder.makeViewHistory());
        String texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(texts, texts.contains("Apple iPhone 11 64GB"));
    }

    @Test
    public void heartTappedOnTheFavoritesPageRemovesTheAdvert() {
        TestData.favorite(server, AdvertArea.ADA, IPHONE);
        JijiActivity activity = AdvertArea.signedIn("ada@example.com", "secret1");
        AdvertArea.open(activity, RequestBuilder.makeFavorites());
        assertTrue(AdvertArea.texts(AdvertArea.tall(activity)).contains("Apple iPhone 11 64GB"));
        AdvertArea.click(activity, R.id.fav);
        assertTrue(TestData.favorites(server, AdvertArea.ADA).isEmpty());
        String texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertFalse(texts, texts.contains("Apple iPhone 11 64GB"));
    }

    @Test
    public void recentlyViewedIsEmptyBeforeAnyAdvertIsViewed() {
        JijiActivity activity = AppStart.launch(null);
        AdvertArea.open(activity, RequestBuilder.makeViewHistory());
        String texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(texts, texts.contains("You have not viewed any ads yet"));
    }
}
