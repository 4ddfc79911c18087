package ng.jiji.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;

/** The bottom tabs and the back key, through JijiActivity, its presenter and the router. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private ApiServer server;
    private JijiActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
        activity = AppStart.launch(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int tap(int tabId) {
        activity.findViewById(tabId).performClick();
        BasePage page = AppStart.currentPage(activity);
        assertNotNull(page);
        return page.request.layout;
    }

    @Test
    public void eachTabOpensItsPageForAGuest() {
        assertEquals(R.layout.fragment_favorites, tap(R.id.tab_fav));
        assertEquals(R.layout.fragment_notifications, tap(R.id.tab_msg));
        assertEquals(R.layout.fragment_categories, tap(R.id.tab_home));
        // profile and post ad ask a guest to sign in first
        tap(R.id.tab_user);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("auth"));
    }

    @Test
    public void backReturnsToThePreviousPage() {
        activity.getRouter().open(RequestBuilder.makeFavorites());
        assertEquals(R.layout.fragment_favorites, AppStart.currentPage(activity).request.layout);
        activity.getRouter().open(RequestBuilder.makeGuestNotifications());
        assertEquals(R.layout.fragment_notifications, AppStart.currentPage(activity).request.layout);
        activity.onBackPressed();
        assertEquals(R.layout.fragment_favorites, AppStart.currentPage(activity).request.layout);
        activity.onBackPressed();
        assertEquals(R.layout.fragment_categories, AppStart.currentPage(activity).request.layout);
        // with no history left, the first back press only warns, the second closes the app
        activity.onBackPressed();
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLeaveOpinionPageWithoutAnOpinionToEditOpens() {
        activity.getRouter().open(new PageRequest(R.layout.fragment_leave_opinion));
        AppStart.idle(1000);
        assertEquals(R.layout.fragment_leave_opinion, AppStart.currentPage(activity).request.layout);
    }
}
