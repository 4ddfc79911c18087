package ng.jiji.app.pages.profile_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import apiserver.StoreView;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.profile_new.followers.UserSocialPage;

/** The signed-in user's own pages, each opened through the router against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePagesTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JijiActivity signedInAsAda() {
        return ProfileArea.signedIn("ada@example.com", "secret1");
    }

    @Test
    public void profileHomeShowsTheSectionsTheBackendReturned() {
        BasePage page = ProfileArea.open(signedInAsAda(), RequestBuilder.makeProfileHome());
        String shown = ProfileArea.texts(page.getView());
        assertTrue(shown, shown.contains("My adverts • 3"));
        assertTrue(shown, shown.contains("Followers • 1"));
        assertTrue(shown, shown.contains("Premium services"));
    }

    @Test
    public void myAdsListsTheUsersAdsAndClosingOneReachesTheBackend() {
        BasePage page = ProfileArea.open(signedInAsAda(), RequestBuilder.makeUserAds());
        String shown = ProfileArea.texts(page.getView());
        assertTrue(shown, shown.contains("Honda Accord 2015"));
        assertFalse("another seller's ad", shown.contains("Samsung Galaxy A12"));
        assertTrue("an attribute without a unit shows its name", shown.contains("Bedrooms: 2"));

        ProfileArea.withText(page.getView(), "Close").performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(1500);
        assertTrue(server.received.toString(), server.received.stream().anyMatch(r -> r.startsWith("POST /api/v1/advert/close/")));
        assertTrue(ProfileArea.texts(page.getView()).contains("Closed\n1"));
    }

    @Test
    public void aDeclinedAdShowsWhyItWasDeclined() {
        for (com.google.gson.JsonObject ad : StoreView.advertsOf(server, "ada@example.com")) {
            if (ad.get("title").getAsString().equals("Honda Accord 2015")) {
                ad.addProperty("status", "declined");
                ad.add("decline_reasons", ApiServer.json(java.util.Arrays.asList("Wrong price", "Blurred photo")));
            }
        }
        PageRequest request = RequestBuilder.makeUserAds();
        request.setExtra("declined");
        String shown = ProfileArea.texts(ProfileArea.open(signedInAsAda(), request).getView());
        assertTrue(shown, shown.contains("Honda Accord 2015\n") && shown.contains("Ad is declined"));
        assertTrue(shown, shown.contains("Wrong price") && shown.contains("Blurred photo"));
    }

    @Test
    public void followersListsWhoFollowsTheUser() {
        BasePage page = ProfileArea.open(signedInAsAda(), RequestBuilder.makeFollowers());
        assertTrue(ProfileArea.texts(page.getView()).contains("Tunde Bello"));
    }

    @Test
    public void leadsListTheAdvertsOthersShowedInterestIn() throws Exception {
        JSONObject mine = new JSONObject(ProfileArea.asUser(server, "ada@example.com", "secret1", "GET",
                "/api/v1/profile/adverts.json?status=active", null));
        long advertId = mine.getJSONArray("results").getJSONObject(0).getLong("id");
        String title = mine.getJSONArray("results").getJSONObject(0).getString("title");
        ProfileArea.asUser(server, "tunde@example.com", "secret2", "POST", "/api/v1/favorites.json",
                "{\"advert_id\":" + advertId + "}");
        BasePage page = ProfileArea.open(signedInAsAda(), RequestBuilder.makeLeads());
        String shown = ProfileArea.texts(page.getView());
        assertTrue(shown, shown.contains(title));
    }

    @Test
    public void notificationsAreListedAndATapOpensTheirTarget() throws Exception {
        JijiActivity activity = signedInAsAda();
        int ada = JijiApp.app().getProfileManager().getJijiUserId();
        ProfileArea.asUser(server, "agent@example.com", "secret3", "POST", "/api/v1/profile/follow_user/" + ada, "{}");
        BasePage page = ProfileArea.open(activity, RequestBuilder.makeUserJijiNotifications());
        View item = ProfileArea.withText(page.getView(), "Kemi Adeyemi follows you");
        assertNotNull(ProfileArea.texts(page.getView()), item);
        String shown = ProfileArea.texts(page.getView());
        assertTrue(shown, shown.matches("(?s).*New follower\nKemi Adeyemi follows you\n\\d\\d:\\d\\d on \\w+ \\d+, \\d{4}.*"));

        while (!(item.getTag() instanceof ng.jiji.app.pages.profile.notifications.NotificationItem)) {
            item = (View) item.getParent();
        }
        item.performClick();
        AppStart.idle(1500);
        assertEquals(UserSocialPage.class, AppStart.currentPage(activity).getClass());
        assertTrue(server.received.contains("POST /api/v1/profile/notifications/track"));
    }

    @Test
    public void inviteFriendsShowsTheLinkAndCopiesIt() {
        BasePage page = ProfileArea.open(signedInAsAda(), RequestBuilder.makeInviteFriends());
        String link = "http://127.0.0.1:" + server.port() + "/invite/" + JijiApp.app().getProfileManager().getJijiUserId();
        assertTrue(ProfileArea.texts(page.getView()).contains(link));
        ProfileArea.withText(page.getView(), "Copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void copyingTheInviteLinkWhileOfflineStopsLoading() {
        JijiActivity activity = signedInAsAda();
        server.stop();
        BasePage page = ProfileArea.open(activity, RequestBuilder.makeInviteFriends());
        ProfileArea.withText(page.getView(), "Copy").performClick();
        AppStart.idle(1500);
        assertFalse(AppStart.loadingShown());
    }
}
