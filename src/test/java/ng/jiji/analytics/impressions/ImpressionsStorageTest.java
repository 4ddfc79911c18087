package ng.jiji.analytics.impressions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import androidx.test.core.app.ApplicationProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ng.jiji.analytics.LoopbackAnalyticsApi;
import ng.jiji.analytics.events.db.ImpressionsDB;
import ng.jiji.analytics.impressions.tasks.UploadImpressionsTask;
import ng.jiji.networking.base.OnFinish;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImpressionsStorageTest {

    private Context context;
    private LoopbackAnalyticsApi backend;
    private ListingCTRTracker tracker;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        backend = new LoopbackAnalyticsApi();
        // the app's storage differs only in taking the api from the application
        BaseImpressionsStorage storage = new BaseImpressionsStorage(context) {
            @Override
            protected Runnable createUploadTask(Collection<ListingImpressionsData> dataToSend, OnFinish onFinish) {
                return new UploadImpressionsTask(backend, dataToSend, onFinish);
            }
        };
        tracker = new ListingCTRTracker(context, storage);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** Waits for the database and upload tasks, which run one after another on this executor. */
    private static void drainSerialExecutor() throws Exception {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    private void showTwoListings() throws Exception {
        drainSerialExecutor();
        IListingParams first = new ListingParams("listing-1", 11, new JSONArray(), "category");
        IListingParams second = new ListingParams("listing-2", 22, new JSONArray(), "trending");
        tracker.startNewListing();
        tracker.setListingTrackingConditionsMet(true);
        tracker.onImpression(new ImpressionItem(101, 0, 1, false, false, null), first);
        tracker.onImpression(new ImpressionItem(102, 1, 1, true, false, null), first);
        // the same position seen again counts once
        tracker.onImpression(new ImpressionItem(101, 0, 1, false, false, null), first);
        tracker.onImpression(new ImpressionItem(201, 0, 1, false, false, null), second);
        tracker.finishListing(true);
        drainSerialExecutor();
    }

    private Map<String, Integer> impressionsPerListing(Collection<JSONObject> listings) throws Exception {
        Map<String, Integer> counts = new HashMap<>();
        for (JSONObject listing : listings) {
            counts.put(listing.getString("listing_id"), listing.getJSONArray("impressions").length());
        }
        return counts;
    }

    @Test
    public void impressionsAreCountedPerListingUploadedAndCleared() throws Exception {
        showTwoListings();

        assertEquals(1, backend.bodies.size());
        JSONArray listings = backend.bodies.get(0).getJSONArray("listings");
        java.util.List<JSONObject> sent = new java.util.ArrayList<>();
        for (int i = 0; i < listings.length(); i++) {
            sent.add(listings.getJSONObject(i));
        }
        Map<String, Integer> expected = new HashMap<>();
        expected.put("listing-1", 2);
        expected.put("listing-2", 1);
        assertEquals(expected, impressionsPerListing(sent));
        assertTrue(new ImpressionsDB(context).getAllImpressions().isEmpty());
    }

    @Test
    public void failedUploadKeepsImpressionsInDatabase() throws Exception {
        backend.status = 500;

        showTwoListings();

        assertEquals(1, backend.bodies.size());
        Map<String, Integer> stored = new HashMap<>();
        for (ListingImpressionsData listing : new ImpressionsDB(context).getAllImpressions()) {
            stored.put(listing.listingParams.getListingId(), listing.impressions.size());
        }
        Map<String, Integer> expected = new HashMap<>();
        expected.put("listing-1", 2);
        expected.put("listing-2", 1);
        assertEquals(expected, stored);
    }
}
