package ng.jiji.app.pages.profile_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.profile_new.leads_advert.AdvertLeadsPage;
import ng.jiji.app.pages.profile_new.leads_handling.LeadsHandlingPage;
import ng.jiji.app.pages.profile_new.move_booster.MyAdsBoostersPage;
import ng.jiji.app.pages.profile_new.profile_stats.ProfileStatsPage;

/** The seller's tools reached from the profile and My ads: boosters, statistics, leads by advert and by kind. */
@RunWith(RobolectricTestRunner.class)
public class SellerToolsPagesTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Tunde saves Ada's first active advert; returns its title. */
    private String tundeSavesAdasAdvert() throws Exception {
        JSONObject ad = new JSONObject(ProfileArea.asUser(server, "ada@example.com", "secret1", "GET",
                "/api/v1/profile/adverts.json?status=active", null)).getJSONArray("results").getJSONObject(0);
        ProfileArea.asUser(server, "tunde@example.com", "secret2", "POST", "/api/v1/favorites.json",
                "{\"advert_id\":" + ad.getLong("id") + "}");
        return ad.getString("title");
    }

    @Test
    public void movingABoosterListsTheOtherAdsUnderTheSourceAndTheUnpaidMoveIsRefused() {
        JijiActivity activity = ProfileArea.signedIn("ada@example.com", "secret1");
        BasePage myAds = ProfileArea.open(activity, RequestBuilder.makeUserAds());
        View row = ProfileArea.withText(myAds.getView(), "Honda Accord 2015");
        while (row.findViewById(R.id.move_booster) == null) {
            row = (View) row.getParent();
        }
        // Shown only for an advert with a paid booster, which the unpaid stand-in never has.
        row.findViewById(R.id.move_booster).performClick();
        AppStart.idle(1500);
        BasePage page = AppStart.currentPage(activity);
        assertEquals(MyAdsBoostersPage.class, page.getClass());
        String shown = ProfileArea.texts(page.getView());
        assertTrue(shown, shown.indexOf("Honda Accord 2015") < shown.indexOf("2 bedroom flat in Lekki"));
        assertEquals(shown, 1, shown.split("Honda Accord 2015", -1).length - 1);
        assertFalse(shown, shown.contains("Samsung Galaxy A12"));

        View target = ProfileArea.withText(page.getView(), "2 bedroom flat in Lekki");
        while (target.findViewById(R.id.apply_booster) == null) {
            target = (View) target.getParent();
        }
        target.findViewById(R.id.apply_booster).performClick();
        AppStart.idle(1500);
        assertTrue(server.received.toString(), server.received.stream().anyMatch(r -> r.contains("/api/v1/move-booster")));
        assertEquals(MyAdsBoostersPage.class, AppStart.currentPage(activity).getClass());
        String message = ProfileArea.texts(activity.getWindow().getDecorView());
        assertTrue(message, message.contains("No paid booster to move"));
    }

    @Test
    public void performanceOnTheProfileOpensTheStatisticsOfTheUsersAds() throws Exception {
        tundeSavesAdasAdvert();
        JijiActivity activity = ProfileArea.signedIn("ada@example.com", "secret1");
        BasePage profile = ProfileArea.open(activity, RequestBuilder.makeProfileHome());
        ProfileArea.tap(profile.getView(), "Performance");
        BasePage page = AppStart.currentPage(activity);
        assertEquals(ProfileStatsPage.class, page.getClass());
        String shown = ProfileArea.texts(page.getView());
        assertTrue(shown, shown.contains("Saved: 1"));
    }

    @Test
    public void anAdvertsLeadsListWhoShowedInterestInIt() throws Exception {
        String title = tundeSavesAdasAdvert();
        JijiActivity activity = ProfileArea.signedIn("ada@example.com", "secret1");
        BasePage leads = ProfileArea.open(activity, RequestBuilder.makeLeads());
        ProfileArea.tap(leads.getView(), title);
        BasePage page = AppStart.currentPage(activity);
        assertEquals(AdvertLeadsPage.class, page.getClass());
        String shown = ProfileArea.texts(page.getView());
        assertTrue(shown, shown.contains("Tunde Bello"));
    }

    @Test
    public void clearingTheLeadsSearchToSpacesReloadsTheWholeList() {
        JijiActivity activity = ProfileArea.signedIn("ada@example.com", "secret1");
        ProfileArea.open(activity, RequestBuilder.makeLeads());
        activity.findViewById(R.id.search).performClick();
        EditText search = activity.findViewById(R.id.search_line);
        search.setText("Camry");
        // the reload waits a second after the last change
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppStart.idle(1500);
        server.received.clear();
        search.setText("   ");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppStart.idle(1500);
        assertTrue(server.received.toString(), server.received.contains("GET /api/v1/potential-clients/adverts"));
    }

    @Test
    public void theLeadsOfOneKindListTheUsersAndTheirAdverts() throws Exception {
        String title = tundeSavesAdasAdvert();
        JijiActivity activity = ProfileArea.signedIn("ada@example.com", "secret1");
        BasePage leads = ProfileArea.open(activity, RequestBuilder.makeLeads());
        leads.getView().findViewById(R.id.progress_saved_ads).performClick();
        AppStart.idle(1500);
        BasePage page = AppStart.currentPage(activity);
        assertEquals(LeadsHandlingPage.class, page.getClass());
        String shown = ProfileArea.texts(page.getView());
        assertTrue(shown, shown.contains("Tunde Bello"));
        assertTrue(shown, shown.contains(title));

        // The lead is new: the Processed filter lists none.
        page.getView().findViewById(R.id.processed_leads).performClick();
        AppStart.idle(1500);
        shown = ProfileArea.texts(page.getView());
        assertTrue(shown, shown.contains("New · 1") && shown.contains("Processed · 0"));
        assertFalse(shown, shown.contains("Tunde Bello"));
    }

    @Test
    public void aCallBackLeadIsCalledAndThenListedAsProcessed() throws Exception {
        String mine = ProfileArea.asUser(server, "ada@example.com", "secret1", "GET", "/api/v1/profile/adverts.json?status=active", null);
        long advertId = new JSONObject(mine).getJSONArray("results").getJSONObject(0).getLong("id");
        ProfileArea.asUser(server, "tunde@example.com", "secret2", "POST", "/api/v1/advert/call-back/" + advertId,
                "{\"phone\":\"08031112222\"}");
        JijiActivity activity = ProfileArea.signedIn("ada@example.com", "secret1");
        BasePage leads = ProfileArea.open(activity, RequestBuilder.makeLeads());
        leads.getView().findViewById(R.id.progress_callbacks).performClick();
        AppStart.idle(1500);
        BasePage page = AppStart.currentPage(activity);

        ProfileArea.tap(page.getView(), "Call");
        assertTrue(server.received.toString(), server.received.contains("POST /api/v1/potential-clients/process"));
        // The call goes to the dialer, which the test device lacks.
        String message = ProfileArea.texts(activity.getWindow().getDecorView());
        assertTrue(message, message.contains(page.getString(R.string.no_app_for_calls)));

        page.getView().findViewById(R.id.processed_leads).performClick();
        AppStart.idle(1500);
        String shown = ProfileArea.texts(page.getView());
        assertTrue(shown, shown.contains("Processed · 1\nTunde Bello, "));
        assertFalse(shown, shown.contains("Loading failed"));
    }
}
