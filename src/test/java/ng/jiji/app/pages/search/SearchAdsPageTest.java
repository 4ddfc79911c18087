package ng.jiji.app.pages.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import apiserver.StoreView;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.advert.AdvertArea;
import ng.jiji.app.pages.auth.AuthScreens;
import ng.jiji.app.pages.home.HomePagesTest;
import ng.jiji.app.pages.search_filters.FiltersPickerActivity;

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
        String shown = HomePagesTest.texts(activity);
        assertTrue(shown, shown.contains("Found 3 ads"));
        assertTrue(shown, shown.contains("Honda Accord 2015") && shown.contains("Apple iPhone 11 64GB"));
        // the row lists the make once, with the other attributes
        assertTrue(shown, shown.contains("₦ 6,200,000\nHonda\nYear of manufacture: 2015"));

        // The filters form, as the page's Filters button starts it, within the cars: a highest price.
        activity.getRouter().open(RequestBuilder.makeAdvertList(11, 0, "used"));
        AppStart.idle(3000);
        AdvertArea.click(activity, R.id.filter_btn);
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FiltersPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity filters = Robolectric.buildActivity(FiltersPickerActivity.class, started.intent).setup().get();
        AppStart.idle(2000);
        ((TextView) AdvertArea.tall(filters).findViewById(R.id.filter_attrs_panel).findViewById(R.id.attr_max)).setText("5000000");
        filters.findViewById(R.id.apply_filter_btn).performClick();
        assertTrue(filters.isFinishing());
        Shadows.shadowOf(activity).receiveResult(started.intent, Shadows.shadowOf(filters).getResultCode(),
                Shadows.shadowOf(filters).getResultIntent());
        AppStart.idle(3000);
        shown = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(shown, shown.contains("Found 1 ads") && shown.contains("Toyota Camry 2012"));
        assertFalse(shown, shown.contains("Honda Accord 2015"));
    }

    @Test
    public void aPeriodTheListNoLongerOffersLeavesThePeriodEmpty() {
        JijiActivity activity = AppStart.launch(null);
        ng.jiji.bl_entities.search.SearchRequest search = new ng.jiji.bl_entities.search.SearchRequest();
        search.setCategoryId(11);
        search.setPeriod("5");
        activity.getRouter().open(new SearchRequestConverter().toPageRequest(search));
        AppStart.idle(3000);
        String shown = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(shown, shown.contains("Toyota Camry 2012"));
    }

    @Test
    public void sortOrderPickedOnTheListReSearchesWithIt() {
        JijiActivity activity = AppStart.launch(null);
        activity.getRouter().open(RequestBuilder.makeAdvertList(11, 0));
        AppStart.idle(3000);
        AdvertArea.clickText(AdvertArea.tall(activity), "Relevant");
        AppStart.idle(500);
        AdvertArea.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lowest price");
        AppStart.idle(3000);
        String shown = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(shown, shown.indexOf("Toyota Camry 2012") < shown.indexOf("Honda Accord 2015"));
        assertTrue(server.received.toString(), server.received.toString().contains("sort=price"));
    }

    @Test
    public void aCategorySuggestionNamesTheCategoryOnce() {
        JijiActivity activity = AppStart.launch(null);
        activity.getRouter().open(RequestBuilder.makeAdvertList(11, 0, null));
        AppStart.idle(2000);
        android.widget.EditText search = AuthScreens.field(activity.getWindow().getDecorView(), "Search in ");
        search.requestFocus();
        search.setText("house");
        AppStart.idle(3000);
        String shown = AdvertArea.texts(Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView());
        assertTrue(shown, shown.contains("Houses & Apartments For Rent in category"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        for (int i = 1; i <= 23; i++) {
            StoreView.addAdvert(server, "ada@example.com", "{\"title\":\"Car number " + i + "\",\"price\":\"1000\",\"category_id\":11,\"region_id\":101,\"condition\":\"Used\"}");
        }
        JijiActivity activity = AppStart.launch(null);
        activity.getRouter().open(RequestBuilder.makeAdvertList(11, 0, "used"));
        AppStart.idle(3000);
        AdvertArea.tall(activity);
        AppStart.idle(3000);
        String shown = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(shown, shown.contains("Found 25 ads") && shown.contains("Car number 1\n") && shown.contains("Car number 23"));
        assertTrue(shown, shown.contains("Toyota Camry 2012") && shown.contains("Honda Accord 2015"));
    }
}
