package ng.jiji.app.pages.profile.notifications;

import static org.junit.Assert.assertEquals;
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
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.auth.AuthorizationListPage;
import ng.jiji.app.pages.profile_new.ProfileArea;

/** The guest's notifications page and the notifications of one group. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsPagesTest {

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
    public void aGuestIsAskedToSignInToSeeNotifications() {
        JijiActivity activity = AppStart.launch(null);
        BasePage page = ProfileArea.open(activity, RequestBuilder.makeGuestNotifications());
        page.getView().findViewById(R.id.but_login).performClick();
        AppStart.idle(1000);
        BasePage next = AppStart.currentPage(activity);
        assertEquals(AuthorizationListPage.class, next.getClass());
        assertEquals(R.layout.fragment_user_jiji_notifications, ((ng.jiji.app.api.PageRequest) next.getRequest().getExtraData()).layout);
    }

    @Test
    public void aGroupListsOnlyItsOwnNotifications() throws Exception {
        JijiActivity activity = ProfileArea.signedIn("ada@example.com", "secret1");
        int ada = JijiApp.app().getProfileManager().getJijiUserId();
        ProfileArea.asUser(server, "agent@example.com", "secret3", "POST", "/api/v1/profile/follow_user/" + ada, "{}");
        String mine = ProfileArea.asUser(server, "ada@example.com", "secret1", "GET", "/api/v1/profile/adverts.json?status=active", null);
        long advertId = new org.json.JSONObject(mine).getJSONArray("results").getJSONObject(0).getLong("id");
        ProfileArea.asUser(server, "tunde@example.com", "secret2", "POST", "/api/v1/favorites.json", "{\"advert_id\":" + advertId + "}");

        // The notifications page shows the backend's groups; one opens the group's notifications.
        BasePage page = ProfileArea.open(activity, RequestBuilder.makeUserJijiNotifications());
        ProfileArea.tap(page.getView(), "Saved your adverts (1)");
        BasePage group = AppStart.currentPage(activity);
        assertEquals(ng.jiji.app.pages.profile.notifications.group.GroupNotificationsPage.class, group.getClass());
        String shown = ProfileArea.texts(group.getView());
        assertTrue(shown, shown.contains("Tunde Bello liked "));
        assertFalse(shown, shown.contains("Kemi Adeyemi follows you"));
    }
}
