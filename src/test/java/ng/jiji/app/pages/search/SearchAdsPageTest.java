package ng.jiji.app.pages.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.home.HomePagesTest;
import ng.jiji.app.pages.search.views.SearchAdsPage;
import ng.jiji.bl_entities.search.SearchRequest;

/** Search: a word finds the backend's matching ads; a filter from the filters form narrows them. */
@RunWith(RobolectricTestRunner.class)
public class SearchAdsPageTest {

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
    public void searchFindsMatchingAdsAndAFilterNarrowsThem() {
        JijiActivity activity = AppStart.launch(null);
        activity.getRouter().open(RequestBuilder.makeAdvertList(0, 0, "used"));
        AppStart.idle(3000);
        SearchAdsPage page = (SearchAdsPage) AppStart.currentPage(activity);
        String shown = HomePagesTest.texts(activity);
        assertTrue(shown, shown.contains("Found 3 ads"));
        assertTrue(shown, shown.contains("Honda Accord 2015") && shown.contains("Apple iPhone 11 64GB"));

        SearchRequest narrower = new SearchRequest();
        narrower.setText("used");
        narrower.setPriceMax(1000000);
        page.applyFiltersToPage(narrower);
        AppStart.idle(3000);
        shown = HomePagesTest.texts(activity);
        assertTrue(shown, shown.contains("Found 1 ads") && shown.contains("Apple iPhone 11 64GB"));
        assertFalse(shown, shown.contains("Honda Accord 2015"));
    }
}
