package ng.jiji.app.fcm;

import static org.junit.Assert.assertEquals;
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

import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.receivers.DismissNotificationReceiver;

/**
 * A push reaches FcmListenerService, becomes the notification shown, and its tap opens the page
 * its link names; deep links of the app's forms open their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndDeepLinkTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
        FcmListenerService.hashCode = 0;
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
    public void pushesThatAreNotShown() {
        AppStart.launch(null);
        Map<String, String> probe = push("x", "jiji://content/faq");
        probe.put("check_alive", "1");
        receive(probe);
        Map<String, String> noLink = push("No link", "x");
        noLink.remove("link");
        receive(noLink);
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
}
