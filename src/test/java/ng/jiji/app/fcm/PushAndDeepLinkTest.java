package ng.jiji.app.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;

import apiserver.ApiServer;
import apiserver.BackgroundStand;
import apiserver.Store;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.receivers.DismissNotificationReceiver;

/**
 * A push reaches FcmListenerService, becomes the notification shown, and its tap opens the page
 * its link names; deep links of the app's forms open their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndDeepLinkTest {

    private ApiServer server;

    private Store store;

    @Before
    public void setUp() throws Exception {
        // as AppStart.backend(), with the Store at hand to seed a login code
        store = new Store();
        server = new ApiServer(store);
        ApiPrefs.DEBUG_HOST = "127.0.0.1:" + server.start(0);
        ApiPrefs.IS_HTTP = true;
        FcmListenerService.hashCode = 0;
    }

    /** Puts a one-time login code for the first seeded user into the backend, as its SMS would. */
    @SuppressWarnings("unchecked")
    private void seedLoginCode(String code) throws Exception {
        Field users = Store.class.getDeclaredField("users");
        Field codes = Store.class.getDeclaredField("codes");
        users.setAccessible(true);
        codes.setAccessible(true);
        Object userId = ((Map<Integer, ?>) users.get(store)).keySet().iterator().next();
        ((Map<String, String>) codes.get(store)).put("autologin:" + code, String.valueOf(userId));
    }

    @Test
    public void anAutoLoginLinkSignsTheUserIn() throws Exception {
        seedLoginCode("ab12cd34");
        JijiActivity activity = AppStart.launch("jiji://content/pwdab12cd34");
        AppStart.idle(1500);
        assertTrue(JijiApp.app().getProfileManager().hasProfile());
        assertEquals(R.layout.fragment_user_settings_change_pw, AppStart.currentPage(activity).request.layout);
    }

    @Test
    public void anUnknownLoginCodeSignsNoOneIn() {
        JijiActivity activity = AppStart.launch("jiji://content/pwdff00ff00");
        AppStart.idle(1500);
        assertFalse(JijiApp.app().getProfileManager().hasProfile());
        assertEquals(R.layout.fragment_categories, AppStart.currentPage(activity).request.layout);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Map<String, String> push(String title, String link) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("text", "Tap to read");
        data.put("link", link);
        return data;
    }

    private static void receive(Map<String, String> data) {
        FcmListenerService service = Robolectric.setupService(FcmListenerService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());
    }

    private static ShadowNotificationManager notifications() {
        Context context = ApplicationProvider.getApplicationContext();
        return Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aTitledPushShowsItsNotificationWhichOpensItsPage() {
        JijiActivity started = AppStart.launch(null);
        receive(push("Read our FAQ", "jiji://content/faq"));

        assertEquals(1, notifications().size());
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("Read our FAQ", shown.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Tap to read", String.valueOf(shown.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)));

        // dismissing it goes to the app's receiver
        ShadowPendingIntent dismiss = Shadows.shadowOf(shown.deleteIntent);
        assertTrue(dismiss.isBroadcastIntent());
        assertEquals(DismissNotificationReceiver.class.getName(),
                dismiss.getSavedIntent().getComponent().getClassName());

        // tapping it opens JijiActivity on the link's page
        Intent tap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(JijiActivity.class.getName(), tap.getComponent().getClassName());
        JijiActivity opened = Robolectric.buildActivity(JijiActivity.class, tap).setup().get();
        assertEquals(R.layout.fragment_faq_home, AppStart.currentPage(opened).request.layout);
        assertNotNull(started);
    }

    @Test
    public void aNewTokenIsSentToTheBackend() {
        FcmListenerService service = Robolectric.setupService(FcmListenerService.class);
        service.onNewToken("token-42");
        // a newer token while the first is still on its way is sent at the next check
        service.onNewToken("token-43");
        for (int i = 0; i < 50 && !server.received.toString().contains("token-42"); i++) {
            AppStart.idle(100);
        }
        assertTrue(server.received.toString(), server.received.toString().contains("token-42"));
        AppStart.idle(500);
        UtilGCM.ensureFCMRegisteredAndSentToBackend(ApplicationProvider.getApplicationContext());
        for (int i = 0; i < 50 && !server.received.toString().contains("token-43"); i++) {
            AppStart.idle(100);
        }
        assertTrue(server.received.toString(), server.received.toString().contains("token-43"));
    }

    @Test
    public void pushesThatAreNotShown() {
        AppStart.launch(null);
        Map<String, String> probe = push("x", "jiji://content/faq");
        probe.put("check_alive", "1");
        receive(probe);
        Map<String, String> noLink = push("No link", "x");
        noLink.remove("link");
        receive(noLink);
        // the first of the day for a limited utm_content, with bounds that leave this version out
        Map<String, String> old = push("Old versions only", "jiji://content/faq?utm_content=15");
        old.put("max_app_version", "1000000000");
        receive(old);
        assertEquals(0, notifications().size());

        // the same payload twice in a row is a duplicate: shown once
        receive(push("Once", "jiji://content/rules"));
        ((NotificationManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        receive(push("Once", "jiji://content/rules"));
        assertEquals(0, notifications().size());
    }

    @Test
    public void deepLinksOpenTheirPages() {
        String[][] links = {
                {"jiji://content/faq", String.valueOf(R.layout.fragment_faq_home)},
                {"jiji://content/hiring", String.valueOf(R.layout.fragment_hiring_jiji)},
                {"jiji://content/profile-favorites", String.valueOf(R.layout.fragment_favorites)},
                {"https://marketplace.example/blog?open_in_app=1", String.valueOf(R.layout.fragment_web_listing)},
        };
        JijiActivity activity = AppStart.launch(links[0][0]);
        assertEquals(R.layout.fragment_faq_home, AppStart.currentPage(activity).request.layout);
        for (int i = 1; i < links.length; i++) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(links[i][0]));
            activity = Robolectric.buildActivity(JijiActivity.class, intent).setup().get();
            assertEquals(links[i][0], Integer.parseInt(links[i][1]),
                    AppStart.currentPage(activity).request.layout);
        }
    }

    private JijiActivity open(String link) {
        JijiActivity activity = Robolectric.buildActivity(JijiActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        AppStart.idle(1500);
        return activity;
    }

    @Test
    public void webLinksOpenTheAdvertOrCompanyTheyName() {
        AppStart.launch(null);
        JsonObject camry = BackgroundStand.advert(server, "Toyota Camry 2012");
        int camryId = camry.get("id").getAsInt();
        camry.addProperty("guid", "camrytoyotaxyz");
        BackgroundStand.website(server, "ada@example.com", "https://adamotors.app.example");

        BasePage page = AppStart.currentPage(open("https://app.example/cars/toyota-camry-2012-" + camryId + ".html"));
        assertEquals(R.layout.fragment_ad, page.request.layout);
        assertEquals(camryId, page.request.getId());

        page = AppStart.currentPage(open("https://app.example/cars/toyota-camry-2012-camrytoyotaxyz.html"));
        assertEquals(R.layout.fragment_ad, page.request.layout);
        assertEquals(camryId, page.request.getId());

        page = AppStart.currentPage(open("https://adamotors.app.example/"));
        assertEquals(R.layout.fragment_seller_ads, page.request.layout);
        assertEquals(BackgroundStand.userId(server, "ada@example.com"), page.request.getId());

        // a host that only ends with the same letters is not the app's own
        page = AppStart.currentPage(open("https://evilapp.example/click"));
        assertTrue(page == null || page.request.layout != R.layout.fragment_web_action);
    }

    @Test
    public void oneTimeLoginLinkSignsTheUserInOnce() {
        AppStart.launch(null);
        BackgroundStand.mailLoginCode(server, "tunde@example.com", "m41lc0de");
        open("https://app.example/otl/m41lc0de");
        assertTrue(JijiApp.app().getProfileManager().hasProfile());
        assertEquals(BackgroundStand.userId(server, "tunde@example.com"), JijiApp.app().getProfileManager().getJijiUserId());
        assertTrue(server.received.toString(), server.received.toString().contains("GET /otl/m41lc0de"));
    }

    private static Notification shown(int id) {
        return notifications().getNotification(id);
    }

    @Test
    public void eachPushKindShowsItsNotification() {
        AppStart.launch(null);
        Map<String, String> feedback = push("New feedback", "jiji://content/profile-opinions");
        feedback.put("action", "new_feedback");
        feedback.put("user_id", "7");
        receive(feedback);
        Notification n = shown(68);
        assertEquals("New feedback", n.extras.getString(NotificationCompat.EXTRA_TITLE));
        Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("new_feedback", tap.getAction());
        assertEquals(7, tap.getIntExtra("user_id", 0));

        Map<String, String> follower = push("Your advert has a new follower", "jiji://content/ad-5.html");
        follower.put("action", "new_ad_follower");
        follower.put("advert_id", "5");
        receive(follower);
        n = shown(67);
        assertEquals("new_ad_follower", Shadows.shadowOf(n.contentIntent).getSavedIntent().getAction());
        assertEquals("5", Shadows.shadowOf(n.contentIntent).getSavedIntent().getStringExtra("advert_id"));
        android.view.View small = n.contentView.apply(ApplicationProvider.getApplicationContext(), null);
        assertEquals("Your advert has a new follower",
                ((android.widget.TextView) small.findViewById(R.id.title)).getText().toString());

        Map<String, String> top = push("Your TOP is active", "jiji://content/profile-adverts");
        top.put("action", "top_activated");
        top.put("type", "14");
        receive(top);
        n = shown(1014);
        assertEquals("Your TOP is active", n.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("jiji://content/profile-adverts", Shadows.shadowOf(n.contentIntent).getSavedIntent().getStringExtra("link"));

        // an advert push shows the first advert of the list its content names
        Map<String, String> deal = push("Deals for you", "jiji://content/faq");
        deal.put("action", "open_link");
        deal.put("notification_style", "advert");
        deal.put("content", "{\"method\":\"GET\",\"link\":\"/api/v1/get-discount-ads\"}");
        receive(deal);
        n = shown(129);
        assertEquals("Deals for you", n.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("jiji://content/faq", Shadows.shadowOf(n.contentIntent).getSavedIntent().getStringExtra("link"));
        assertNotNull(n.extras.get(NotificationCompat.EXTRA_PICTURE));

        // an analytics event push shows nothing
        Map<String, String> event = push("x", "jiji://content/faq");
        event.put("action", "event_notify_base");
        receive(event);
        for (Notification shown : notifications().getAllNotifications()) {
            assertFalse("x".equals(shown.extras.getString(NotificationCompat.EXTRA_TITLE)));
        }
    }
}
