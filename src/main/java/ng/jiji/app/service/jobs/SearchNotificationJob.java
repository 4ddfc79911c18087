package ng.jiji.app.service.jobs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.analytics.events.UserEvents;
import ng.jiji.app.config.NotificationPrefs;
import ng.jiji.app.fcm.NotificationChannels;
import ng.jiji.app.fcm.NotificationUtils;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.pages.search.SearchRequestConverter;
import ng.jiji.app.storage.NotificationCenter;
import ng.jiji.app.storage.dbs.DBHelper;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.notification.Notification;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.utils.dates.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Re-runs the user's last qualifying search for adverts newer than the previous run, keeps up to 6
 * that have images, and shows them in a notification. Empty results and network failures
 * reschedule the job.
 */
public class SearchNotificationJob extends BaseOfflineNotificationJob {

    public static final String TAG = "Notification_search";
    public static final int UTM_CONTENT = 104;

    public static final String JOB_NAME = "ng.jiji.app.SEARCH_NOTIFICATION_ALARM";

    /**
     * PREF_LAST_SEARCH holds the search JSON plus both timestamps. PREF_NOTIFICATION_PARAMS holds
     * the snapshot shown by the notification.
     */
    private static final String PREF_LAST_SEARCH = "last_ads_search";
    private static final String PARAM_LAST_SEARCH_TIMESTAMP = "last_search_time";
    private static final String PARAM_INITIAL_SEARCH_TIMESTAMP = "last_search_initial_time";
    private static final String PREF_NOTIFICATION_PARAMS = "notification_last_ads_search";

    private static class Param {
        private static final String LAST_SEARCH = "search";
        private static final String FOUND = "found";
        private static final String ADS = "ads";
    }

    public SearchNotificationJob(Context context) {
        super(context);
    }

    /**
     * Errors are only logged, and the previously stored snapshot stays.
     */
    private static void saveNotificationParams(Context context, JSONObject search, int found, List<AdItem> ads) {
        try {
            JSONArray adsParsed = Parsers.forAdList().saveList(ads, new JSONArray());
            JSONObject data = new JSONObject()
                    .put(Param.LAST_SEARCH, search)
                    .put(Param.FOUND, found)
                    .put(Param.ADS, adsParsed);
            NotificationPrefs.prefs(context).edit().putString(PREF_NOTIFICATION_PARAMS, data.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the value is missing, empty or not valid JSON.
     */
    private static JSONObject extractNotificationParams(Context context) {
        String data = NotificationPrefs.prefs(context).getString(PREF_NOTIFICATION_PARAMS, "");
        try {
            if (!data.isEmpty()) {
                return new JSONObject(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A null argument removes the stored search, which stops all further scheduling.
     */
    private static void saveLastSearchParams(Context context, JSONObject data) {
        if (data == null) {
            NotificationPrefs.prefs(context).edit().remove(PREF_LAST_SEARCH).apply();
        } else {
            NotificationPrefs.prefs(context).edit().putString(PREF_LAST_SEARCH, data.toString()).apply();
        }
    }

    private static JSONObject getLastSearchParams(Context context) {
        String data = NotificationPrefs.prefs(context).getString(PREF_LAST_SEARCH, "");

        try {
            if (!data.isEmpty()) {
                return new JSONObject(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * gets time of next scheduling in the future
     *
     * @return future time, or 0 if there is nothing to schedule
     */
    private static long nextScheduleTime(Context context) {
        // A search expires 3 days after its initial timestamp. A search saved without that
        // timestamp gets it stamped here first. Errors are logged and a time is still computed.
        try {
            JSONObject data = getLastSearchParams(context);
            if (data == null) return 0;
            long initTime = data.optLong(PARAM_INITIAL_SEARCH_TIMESTAMP, 0);
            // store initial time of search params. Cancel all if older than 3 days
            if (initTime == 0) {
                data.put(PARAM_INITIAL_SEARCH_TIMESTAMP, System.currentTimeMillis());
                saveLastSearchParams(context, data);
            } else if (System.currentTimeMillis() > initTime + TimeUnit.DAYS.toMillis(3)) {
                saveLastSearchParams(context, null);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the hour is replaced, so minutes and seconds come from the current time in the
        // local zone. Math.round(random * 3 + 8) gives 8..11, with 8 and 11 half as likely as 9
        // and 10. Example: at 14:25 the result is 19:25, 20:25 or 21:25 today. Before 6:00 it is
        // 8..11 today; from 17:00 it is 8..11 tomorrow.
        long time;
        Calendar cal = GregorianCalendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour < 6) { // set notification time to some moment between 8:00 and 11:00
            cal.set(Calendar.HOUR_OF_DAY, (int) Math.round(Math.random() * 3 + 8));
            time = cal.getTimeInMillis();
        } else if (hour >= 17) { // set notification time to tomorrow between 8:00 and 11:00
            cal.add(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, (int) Math.round(Math.random() * 3 + 8));
            time = cal.getTimeInMillis();
        } else { // set notification time to some moment between 19:00 and 21:00
            cal.set(Calendar.HOUR_OF_DAY, (int) Math.round(Math.random() * 2 + 19));
            time = cal.getTimeInMillis();
        }

        return time;
    }

    public static void trackEvent(String action) {
        UserEvents.trackOfflineNotification(String.valueOf(UTM_CONTENT), action);
    }

    @Override
    public void run() {
        // Only these two statuses reschedule. OK shows the notification without scheduling another
        // run, and NO_INPUT_PARAMS stops the chain.
        switch (download()) {
            case OK: // let's search for ads and notify
                showNotificationIfAvailable();
                break;
            case NOT_ENOUGH_RESULTS:
            case NO_INTERNET_CONNECTION:
                scheduleNotificationAlarm(appContext);
                break;
            default: // skip all
                break;
        }
    }

    private DownloadStatus download() {
        DownloadStatus status = downloadImpl();

        return status;
    }

    private void showNotificationIfAvailable() {
        NotifyStatus status = showNotification();
        // DISABLED and ERROR are not tracked.
        switch (status) {
            case NOTIFIED:
                // tracking push notify
                UserEvents.trackOfflineNotification(String.valueOf(UTM_CONTENT), "push_notify");
                break;
            case NO_NOTIFICATION:
                break;
        }
    }

    /**
     * Any exception maps to NO_INPUT_PARAMS, so a failure here also ends rescheduling.
     */
    private DownloadStatus downloadImpl() {
        try {
            JSONObject data = getLastSearchParams(appContext);
            if (data == null)
                return DownloadStatus.NO_INPUT_PARAMS;

            SearchRequestConverter searchRequestConverter = new SearchRequestConverter();
            SearchRequest search = searchRequestConverter.fromJSON(data);

            // convert search params to get params
            String slug = null;
            // If the slug lookup fails, the request is built without a category slug.
            try {
                int categoryId = search.getCategoryId();
                if (categoryId > 0)
                    slug = JijiApp.app().getCategoriesProvider().getCategorySlug(categoryId);
            } catch (Exception ignored) {
            }

            List<Pair<String, String>> filters = searchRequestConverter.toGETParams(search, JijiApp.app().getConfigProvider().getPrefs().getListingParams());

            // get timestamp of last search
            long lastSearchTimestamp = data.optLong(PARAM_LAST_SEARCH_TIMESTAMP, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
            // A missing last-search time defaults to one day ago. The value is sent as epoch
            // milliseconds.
            filters.add(new Pair<>("date_since", String.valueOf(lastSearchTimestamp)));

            // request URL
            String url = JijiApp.app().getApi().createAdvertListURL(slug, null, filters, 1);

            // send request
            JSONResponse resp = JijiApp.app().getApi().getAdvertList(url);

            if (resp == null || resp.statusCode != 200 || resp.data == null) {
                return DownloadStatus.NO_INTERNET_CONNECTION; // network troubles
            }

            JSONArray results = resp.data.optJSONArray("results");
            if (results == null || results.length() == 0) {
                return DownloadStatus.NOT_ENOUGH_RESULTS; // we got no new results, schedule it later
            }
            // The server total may exceed the 6 adverts stored. It falls back to the page size.
            int resultsCount = resp.data.optInt("total", results.length());

            List<AdItem> resultsParsed = new ArrayList<>();
            Parsers.forAdList().parseList(results, resultsParsed);

            // select ads for notification
            List<AdItem> resultsFiltered = Stream.of(resultsParsed)
                    .filter(AdItem::hasImgUrl)
                    .limit(6)
                    .toList();

            // Results without any image count as no results and are rescheduled.
            if (resultsFiltered.isEmpty())
                return DownloadStatus.NOT_ENOUGH_RESULTS;

            // The snapshot is saved before the timestamp moves to now. The timestamp only moves
            // after usable results, so the next query starts from this run.
            saveNotificationParams(appContext, data, resultsCount, resultsFiltered);
            // save last search time to search params and update search
            data.put(PARAM_LAST_SEARCH_TIMESTAMP, System.currentTimeMillis());
            saveLastSearchParams(appContext, data);
        } catch (Exception ex) {
            ex.printStackTrace();
            return DownloadStatus.NO_INPUT_PARAMS;
        }

        return DownloadStatus.OK;
    }

    private NotifyStatus showNotification() {
        try {
            // load notification params
            JSONObject data = extractNotificationParams(appContext);

            // stop here if there's no params
            if (data == null)
                return NotifyStatus.NO_NOTIFICATION;

            // check that anything was found
            int found = data.getInt(Param.FOUND);
            if (found <= 0)
                return NotifyStatus.NO_NOTIFICATION;

            // check for saved search params and ads
            JSONObject searchParams = data.getJSONObject(Param.LAST_SEARCH);
            if (searchParams == null)
                return NotifyStatus.NO_NOTIFICATION;

            JSONArray jsonAds = data.getJSONArray(Param.ADS);
            if (jsonAds == null || jsonAds.length() == 0)
                return NotifyStatus.NO_NOTIFICATION;

            // parse ads
            List<AdItem> ads = Parsers.forAdList().parseList(jsonAds);

            return notifyActivityOrSystemWithSearchResults(searchParams, found, ads);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return NotifyStatus.NO_NOTIFICATION;
    }

    /**
     * The record goes to the database even when its type is disabled, and a database failure does
     * not block the notification. A null record or any exception gives ERROR.
     */
    private NotifyStatus notifyActivityOrSystemWithSearchResults(JSONObject searchRequestJSON, int foundCount, List<AdItem> adsList) {
        try {
            Intent intent = new Intent(appContext, JijiActivity.class);
            intent.putExtra("search", searchRequestJSON.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            NotificationCompat.Builder builder = NotificationChannels.createNotificationBuilder(appContext, NotificationChannels.Channel.DEFAULT)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(NotificationUtils.getNotificationDrawableIdSafe(appContext))
                    .setAutoCancel(true);

            if (DateUtils.isDayTime()) {
                builder.setDefaults(android.app.Notification.DEFAULT_ALL);
            }

            intent.setAction(TAG);
            // FLAG_ONE_SHOT lets the pending intent fire only once. The "search" extra carries the
            // search JSON for the activity, and FLAG_UPDATE_CURRENT puts this search in an earlier
            // pending intent that was not tapped.
            PendingIntent pi = PendingIntent.getActivity(appContext, 60, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pi);

            Notification notificationRecord = NotificationUtils.createSearchResultsNotificationCustom(appContext, builder, adsList, foundCount, searchRequestJSON.toString());

            if (notificationRecord != null) {
                try {
                    DBHelper dbHelper = new DBHelper(appContext);
                    dbHelper.addNotification(notificationRecord.getType(), notificationRecord);
                    dbHelper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (NotificationCenter.isNotificationEnabled(appContext, notificationRecord.type)) {
                    // The fixed id 104 replaces any earlier search notification.
                    getNotificationManager(appContext).notify(104, builder.build());

                    return NotifyStatus.NOTIFIED;
                } else {
                    return NotifyStatus.DISABLED;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return NotifyStatus.ERROR;
    }

    private static void scheduleNotificationAlarm(Context context) {
        long time = nextScheduleTime(context);
        // 0 means there is no stored search or it has expired, so nothing is scheduled.
        if (time == 0)
            return;

        JijiApp.app().getScheduler().scheduleJob(JOB_NAME, new Bundle(), time, TimeUnit.HOURS.toMillis(3));
    }

    public static void handleUserSessionFinishing(Context context) {
        // plan a new one
        scheduleNotificationAlarm(context);
    }

    /**
     * A search qualifies if it has non-empty text, or a category together with at least one
     * filter.
     */
    private static boolean isGoodSearchForOfflineNotification(SearchRequest request) {
        String text = request.getText();

        if (text != null && !request.getText().isEmpty())
            return true;

        return request.getCategoryId() > 0
                && request.getFilters().size() > 0;

    }

    /**
     * Both timestamps are set to now, so each qualifying search restarts the 3-day window and the
     * date_since start.
     */
    public static void onSearchRequest(Context context, SearchRequest data) {
        if (!isGoodSearchForOfflineNotification(data))
            return;

        try {
            SearchRequestConverter searchRequestConverter = new SearchRequestConverter();
            JSONObject object = searchRequestConverter.toJSON(data);
            object.put(PARAM_LAST_SEARCH_TIMESTAMP, System.currentTimeMillis());
            object.put(PARAM_INITIAL_SEARCH_TIMESTAMP, System.currentTimeMillis());
            saveLastSearchParams(context, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
