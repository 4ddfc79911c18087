package ng.jiji.analytics.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import ng.jiji.analytics.LoopbackAnalyticsApi;
import ng.jiji.analytics.events.entities.FlagInteractionItem;
import ng.jiji.analytics.events.entities.UserEventItem;
import ng.jiji.analytics.events.providers.FlagInteractionsProvider;
import ng.jiji.analytics.events.providers.UserEventsProvider;
import ng.jiji.analytics.events.uploaders.FlagInteractionsUploader;
import ng.jiji.analytics.events.uploaders.IUserDefaultsProvider;
import ng.jiji.analytics.events.uploaders.UserEventsUploader;
import ng.jiji.analytics.utms.UTM;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsManagerTest {

    private LoopbackAnalyticsApi backend;
    private UserEventsProvider provider;
    private EventsManager<UserEventItem> manager;

    @Before
    public void setUp() throws Exception {
        backend = new LoopbackAnalyticsApi();
        provider = new UserEventsProvider(ApplicationProvider.getApplicationContext());
        IUserDefaultsProvider userDefaults = new IUserDefaultsProvider() {
            @Override
            public int getUserRegionId() {
                return 7;
            }

            @Override
            public String getRegionDefinitionMethod() {
                return null;
            }
        };
        // a direct executor, so each call has finished its database and network work on return
        manager = new EventsManager<>(provider, new UserEventsUploader(backend, userDefaults), Runnable::run);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private static UserEventItem showContact(long advertId) {
        Map<UTM, String> utms = new EnumMap<>(UTM.class);
        utms.put(UTM.SOURCE, "push");
        return new UserEventItem(null, 1_700_000_000L, true, Collections.singletonMap("advert_id", advertId),
                "device-1", "ad-id-1", utms, "show_contact_advert");
    }

    @Test
    public void loggedEventIsStoredThenUploadedAndRemoved() throws Exception {
        manager.logEvent(showContact(5));
        assertEquals(1, provider.getEvents(10).size());

        manager.uploadAllPendingData();

        assertEquals(Collections.singletonList("/events/user"), backend.paths);
        JSONObject event = backend.bodies.get(0).getJSONArray("events").getJSONObject(0);
        assertEquals("show_contact_advert", event.getString("event"));
        assertEquals(5, event.getJSONObject("parameters").getLong("advert_id"));
        assertEquals("push", event.getString("utm_source"));
        assertEquals("device-1", event.getString("device_id"));
        assertEquals(7, event.getInt("user_region_id"));
        assertEquals("manual", event.getString("region_definition_method"));
        assertEquals(0, provider.getEvents(10).size());
    }

    @Test
    public void rejectedBatchIsKeptAndSentAgain() throws Exception {
        manager.logEvent(showContact(5));
        manager.logEvent(showContact(6));
        backend.status = 500;

        manager.uploadAllPendingData();

        assertEquals(1, backend.bodies.size());
        assertEquals(2, provider.getEvents(10).size());

        backend.status = 200;
        manager.uploadAllPendingData();

        assertEquals(2, backend.bodies.size());
        assertEquals(2, backend.bodies.get(1).getJSONArray("events").length());
        assertFalse(provider.getEvents(10).iterator().hasNext());
    }

    @Test
    public void flagValuesKeepTheirThreeStatesThroughTheDatabase() throws Exception {
        EventsManager<FlagInteractionItem> flags = new EventsManager<>(
                new FlagInteractionsProvider(ApplicationProvider.getApplicationContext()),
                new FlagInteractionsUploader(backend), Runnable::run);
        flags.logEvent(new FlagInteractionItem(null, 1L, true, "on", true));
        flags.logEvent(new FlagInteractionItem(null, 2L, true, "off", false));
        flags.logEvent(new FlagInteractionItem(null, 3L, false, "unset", null));

        flags.uploadAllPendingData();

        assertEquals(Collections.singletonList("/events/flags"), backend.paths);
        org.json.JSONArray events = backend.bodies.get(0).getJSONArray("events");
        assertEquals("on", events.getJSONObject(0).getString("flag_name"));
        assertTrue(events.getJSONObject(0).getBoolean("flag_value"));
        assertFalse(events.getJSONObject(1).getBoolean("flag_value"));
        assertTrue(events.getJSONObject(2).isNull("flag_value"));
        assertFalse(events.getJSONObject(2).getBoolean("online"));
    }
}
