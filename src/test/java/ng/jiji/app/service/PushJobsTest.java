package ng.jiji.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import apiserver.ApiServer;
import apiserver.BackgroundStand;
import apiserver.ChatStand;
import ng.jiji.app.AppStart;
import ng.jiji.app.SellerSession;
import ng.jiji.app.fcm.FcmListenerService;
import ng.jiji.app.storage.dbs.DBHelper;

/**
 * The pushes that ask the app to look something up: FcmListenerService hands each to JijiService,
 * whose job asks the backend stand-in and posts what its answer calls for.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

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

    /** The push reaches FcmListenerService; the JijiService start it asks for is run. */
    private void push(String action, String... kv) {
        Map<String, String> data = new HashMap<>();
        data.put("action", action);
        for (int i = 0; i + 1 < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        Robolectric.setupService(FcmListenerService.class)
                .onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());
        Intent started;
        do {
            started = Shadows.shadowOf((Application) context).getNextStartedService();
            assertNotNull("no service started for " + action, started);
        } while (!action.equals(started.getAction()));
        Robolectric.buildService(JijiService.class, started).create().startCommand(0, 1);
    }

    private static <T> T await(Supplier<T> value) {
        T v = value.get();
        for (int i = 0; i < 150 && (v == null || v instanceof List && ((List<?>) v).isEmpty()); i++) {
            AppStart.idle(100);
            v = value.get();
        }
        return v;
    }

    /** The titles and links of the app's own notification list. */
    private List<String> listed() {
        List<String> out = new ArrayList<>();
        for (ng.jiji.bl_entities.notification.Notification n : new DBHelper(context).getNotifications(0, 20)) {
            out.add(n.info.getString("title") + " -> " + n.info.getString("link"));
        }
        return out;
    }

    private Notification shown(int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(manager).getNotification(id);
    }

    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    /** The texts a notification's expanded view shows. */
    private List<String> texts(Notification n) {
        List<String> out = new ArrayList<>();
        collect(n.bigContentView.apply(context, new FrameLayout(context)), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static String target(Notification n) {
        Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        return tap.getData() != null ? tap.getData().toString() : tap.getStringExtra("link");
    }

    @Test
    public void newMessageIsNotified() {
        SellerSession.signedIn("ada@example.com", "secret1");
        int tunde = ChatStand.userId(server, "tunde@example.com");
        ChatStand.hold(server, tunde, ChatStand.userId(server, "ada@example.com"),
                ChatStand.advertId(server, "Toyota Camry 2012"), "Is it still available?");
        push("messages");
        Notification n = await(() -> shown(tunde));
        assertEquals("Tunde Bello", text(n, NotificationCompat.EXTRA_TITLE));
        assertEquals("Is it still available?", text(n, NotificationCompat.EXTRA_TEXT));
        assertTrue(Shadows.shadowOf(n.contentIntent).getSavedIntent().getStringExtra("chat").contains("Is it still available?"));
    }

    @Test
    public void followedSellersNewAdvertsAreListed() {
        SellerSession.signedIn("tunde@example.com", "secret2");
        push("followed_new_advert_hourly");
        List<String> listed = await(this::listed);
        assertEquals(listed.toString(), 3, listed.size());
        long camry = BackgroundStand.advert(server, "Toyota Camry 2012").get("id").getAsLong();
        assertTrue(listed.toString(), listed.contains("<b>Ada Obi</b> has added new advert. -> jiji://content/ad-" + camry + ".html"));
    }

    @Test
    public void bestNewAdvertOfAFollowedSellerIsShown() {
        SellerSession.signedIn("tunde@example.com", "secret2");
        push("followed_recommended_advert", "text", "Have a look");
        Notification n = await(() -> shown(12730));
        List<String> texts = texts(n);
        assertTrue(texts.toString(), texts.contains("Ada Obi has added new advert"));
        assertTrue(texts.toString(), texts.contains("Have a look"));
        assertTrue(target(n).startsWith("jiji://content/ad-"));
    }

    @Test
    public void savedSearchWithNewAdvertsIsListed() {
        SellerSession.signedIn("ada@example.com", "secret1");
        com.google.gson.JsonObject phones = new com.google.gson.JsonObject();
        phones.addProperty("category_id", 21);
        BackgroundStand.saveSearch(server, "ada@example.com", phones, 86400);
        push("new_adverts_on_user_searches");
        List<String> listed = await(this::listed);
        assertEquals(listed.toString(), 1, listed.size());
        assertTrue(listed.get(0), listed.get(0).startsWith("See new 2 ads -> jiji://content/search?category_id=21&start_date="));
    }

    @Test
    public void favouriteThatWasSoldIsNotified() {
        SellerSession.signedIn("tunde@example.com", "secret2");
        BackgroundStand.favorite(server, "tunde@example.com", "Toyota Camry 2012");
        BackgroundStand.advert(server, "Toyota Camry 2012").addProperty("status", "closed");
        push("viewed_or_fav_advert_closed");
        Notification n = await(() -> shown(12729));
        assertTrue(texts(n).toString(), texts(n).contains("'Toyota Camry 2012' was sold, check other ads similar to this!"));
        long camry = BackgroundStand.advert(server, "Toyota Camry 2012").get("id").getAsLong();
        assertEquals("jiji://content/similars/ad-" + camry + ".html", target(n));
    }

    @Test
    public void phoneViewOfMyAdvertIsNotified() {
        SellerSession.signedIn("ada@example.com", "secret1");
        BackgroundStand.callBack(server, "tunde@example.com", "Honda Accord 2015");
        push("cv_to_my_ads");
        Notification n = await(() -> shown(109));
        assertTrue(texts(n).toString(), texts(n).contains("Tunde Bello viewed your phone number!"));
        assertEquals("jiji://content/profile-messages-" + BackgroundStand.userId(server, "tunde@example.com") + "-"
                + BackgroundStand.advert(server, "Honda Accord 2015").get("id").getAsLong(), target(n));
    }

    @Test
    public void mostViewedOwnAdvertIsOfferedForPromotion() {
        SellerSession.signedIn("tunde@example.com", "secret2");
        BackgroundStand.advert(server, "Samsung Galaxy A12").addProperty("views", 40);
        push("promo_top_ctr_ad");
        Notification n = await(() -> shown(12731));
        assertTrue(texts(n).toString(), texts(n).contains("Your advert 'Samsung Galaxy A12' is popular. Promote it to sell faster!"));
    }

    @Test
    public void aGuestsLookupsAreRefusedAndListNothing() {
        AppStart.launch(null);
        push("new_followers");
        push("followed_new_advert_hourly");
        assertTrue(await(() -> BackgroundStand.paths(server).contains("GET /api/v1/following/ads") ? true : null));
        AppStart.idle(500);
        assertTrue(BackgroundStand.paths(server).contains("GET /api/v1/profile/followers.json"));
        assertTrue(listed().isEmpty());
    }

    @Test
    public void newFollowersAreListed() {
        SellerSession.signedIn("ada@example.com", "secret1");
        BackgroundStand.follow(server, "tunde@example.com", "ada@example.com");
        push("new_followers");
        List<String> listed = await(this::listed);
        assertEquals(1, listed.size());
        int tunde = BackgroundStand.userId(server, "tunde@example.com");
        assertEquals("<b>Tunde Bello</b> has started following you! -> jiji://content/profile-adverts-" + tunde,
                listed.get(0));
    }
}
