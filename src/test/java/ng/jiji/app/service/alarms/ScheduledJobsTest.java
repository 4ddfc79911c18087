package ng.jiji.app.service.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.test.core.app.ApplicationProvider;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.PendingJobs;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Supplier;

import apiserver.ApiServer;
import apiserver.BackgroundStand;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.SellerSession;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.fcm.FcmListenerService;
import ng.jiji.app.service.JijiService;
import ng.jiji.app.service.jobs.SearchNotificationJob;
import ng.jiji.app.storage.dbs.DBHelper;
import ng.jiji.bl_entities.search.SearchRequest;

/**
 * The jobs the app hands to the job dispatcher (JobsManager) when its session ends: each is taken
 * from JobScheduler as scheduled and run by JobStarterService against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledJobsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    private ApiServer server;

    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
        FcmListenerService.hashCode = 0;
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        server.stop();
    }

    private static <T> T await(Supplier<T> value) {
        T v = value.get();
        for (int i = 0; i < 150 && (v == null || Boolean.FALSE.equals(v)); i++) {
            AppStart.idle(100);
            v = value.get();
        }
        return v;
    }

    /** The app leaves the foreground: LifecycleTracker asks JobsManager for the background jobs. */
    private void sessionEnds() {
        JijiApp.app().getScheduler().scheduleBackgroundJobs();
    }

    /** JobScheduler starts the job scheduled under the tag: JobStarterService runs it. */
    private void run(String tag) {
        JobParameters job = await(() -> PendingJobs.pending(context, tag));
        assertNotNull("not scheduled: " + tag, job);
        assertEquals(JobService.RESULT_SUCCESS, Robolectric.setupService(JobStarterService.class).onRunJob(job));
    }

    private Notification shown(int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(manager).getNotification(id);
    }

    private View expanded(Notification n) {
        return n.bigContentView.apply(context, new FrameLayout(context));
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void dismissedPushIsReportedByTheRecyclingJob() throws Exception {
        AppStart.launch(null);
        Map<String, String> data = new HashMap<>();
        data.put("title", "Read our FAQ");
        data.put("link", "jiji://content/faq");
        Robolectric.setupService(FcmListenerService.class)
                .onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Shadows.shadowOf(manager).getAllNotifications().get(0).deleteIntent.send();
        AppStart.idle(300);

        sessionEnds();
        run("ng.jiji.app.RECYCLING_JOB");
        assertTrue(await(() -> BackgroundStand.uploads(server, "user-events").contains("push_dismiss")));
    }

    @Test
    public void oldAdvertIsRemindedAndRenewedOnNo() {
        SellerSession.signedIn("ada@example.com", "secret1");
        BackgroundStand.age(server, "Toyota Camry 2012", 8);
        long camry = BackgroundStand.advert(server, "Toyota Camry 2012").get("id").getAsLong();
        sessionEnds();
        run("ng.jiji.app.RECYCLING_JOB");

        Notification n = await(() -> shown(15));
        View reminder = expanded(n);
        assertTrue(texts(reminder).toString(), texts(reminder).contains("Have you sold Toyota Camry 2012 already?"));

        // "No, I haven't" goes to JijiService, which renews the advert
        reminder.findViewById(R.id.right).performClick();
        Intent tap;
        do {
            tap = Shadows.shadowOf((Application) context).getNextStartedService();
        } while (!tap.hasExtra("request_code"));
        assertEquals(JijiService.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildService(JijiService.class, tap).create().startCommand(0, 1);
        assertTrue(await(() -> BackgroundStand.paths(server).contains("POST /api/v1/advert/renew/" + camry)));
        assertNull(shown(15));
    }

    @Test
    public void backendsDailyPushIsPlannedThenShown() {
        // the app plans from 08:00 local time: run at noon
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d",
                12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        SellerSession.signedIn("ada@example.com", "secret1");
        BackgroundStand.planPush(server, 7, "0 12 * * *", "Deals of the day", "jiji://content/faq");
        sessionEnds();
        run("ng.jiji.app.RECYCLING_JOB");
        run("ng.jiji.app.SCHEDULED_NOTIFICATION7");

        Notification n = await(() -> {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> all = Shadows.shadowOf(manager).getAllNotifications();
            return all.isEmpty() ? null : all.get(0);
        });
        assertEquals("Deals of the day", String.valueOf(n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE)));
        assertEquals("jiji://content/faq", Shadows.shadowOf(n.contentIntent).getSavedIntent().getStringExtra("link"));

        // the planned push is shown once a day
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        run("ng.jiji.app.SCHEDULED_NOTIFICATION7");
        AppStart.idle(1000);
        assertEquals(0, Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void newAdvertLeftUnpostedIsRemindedAfterTheSession() {
        JijiActivity activity = SellerSession.signedIn("ada@example.com", "secret1");
        SellerSession.open(activity, RequestBuilder.makePostAdNew());
        sessionEnds();
        assertNotNull(await(() -> PendingJobs.pending(context, "ng.jiji.app.FINISH_POSTING_AD_ALARM")));
    }

    @Test
    public void jobsLackingTheirInputAreRefused() {
        JobStarterService service = Robolectric.setupService(JobStarterService.class);
        android.os.Bundle badIds = new android.os.Bundle();
        badIds.putString("advert_ids", "x,y");
        assertEquals(JobService.RESULT_FAIL_NORETRY, service.onRunJob(PendingJobs.of("ng.jiji.app.SIMILARS_ALARM", badIds)));
        assertEquals(JobService.RESULT_FAIL_NORETRY,
                service.onRunJob(PendingJobs.of("ng.jiji.app.SCHEDULED_NOTIFICATION7", new android.os.Bundle())));
        assertEquals(JobService.RESULT_FAIL_NORETRY, service.onRunJob(PendingJobs.of("ng.jiji.app.UNKNOWN", null)));
    }

    @Test
    public void recommendationsAfterContactViewsAreShown() {
        SellerSession.signedIn("tunde@example.com", "secret2");
        BackgroundStand.addAdvert(server, "ada@example.com", "Toyota Corolla 2010", 11);
        BackgroundStand.addAdvert(server, "ada@example.com", "Ford Focus 2014", 11);
        new DBHelper(context).adContactViewed((int) BackgroundStand.advert(server, "Toyota Camry 2012").get("id").getAsLong());
        sessionEnds();
        run("ng.jiji.app.RECOMMENDATIONS_ALARM");

        Notification n = await(() -> shown(102));
        // the advert whose contact was viewed is left out
        assertTrue(texts(expanded(n)).toString(), texts(expanded(n)).contains("Check 7 New Ads you might like"));
    }

    @Test
    public void similarAdvertsAfterContactViewsAreShown() {
        SellerSession.signedIn("tunde@example.com", "secret2");
        new DBHelper(context).adContactViewed((int) BackgroundStand.advert(server, "Toyota Camry 2012").get("id").getAsLong());
        sessionEnds();
        run("ng.jiji.app.SIMILARS_ALARM");

        Notification n = await(() -> shown(105));
        assertNotNull(n);
        assertTrue(texts(expanded(n)).toString(), texts(expanded(n)).contains("Honda Accord 2015"));
    }

    @Test
    public void newResultsOfTheLastSearchAreShown() {
        SellerSession.signedIn("tunde@example.com", "secret2");
        SearchRequest search = new SearchRequest();
        search.setText("toyota");
        SearchNotificationJob.onSearchRequest(context, search);
        AppStart.idle(1100);
        BackgroundStand.addAdvert(server, "ada@example.com", "Toyota Corolla 2010", 11);
        sessionEnds();
        run("ng.jiji.app.SEARCH_NOTIFICATION_ALARM");

        Notification n = await(() -> shown(104));
        assertNotNull(n);
        List<String> texts = texts(expanded(n));
        assertTrue(texts.toString(), texts.contains("Toyota Corolla 2010"));
        assertTrue(texts.toString(), !texts.contains("Toyota Camry 2012"));

        // tapping it opens that search
        Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        JijiActivity opened = Robolectric.buildActivity(JijiActivity.class, tap).setup().get();
        AppStart.idle(1500);
        assertEquals(R.layout.fragment_adverts, AppStart.currentPage(opened).request.layout);
    }
}
