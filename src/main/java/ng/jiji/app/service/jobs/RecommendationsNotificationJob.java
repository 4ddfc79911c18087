/*
 * Posts an offline notification of recommended ads, with a job scheduled 24 hours after a user
 * session ends. run uses a recommendation set saved by an earlier download, or else downloads one
 * that excludes recently contacted ads. Downloads are saved to the database, and their row key is
 * kept in preferences under PREF_CACHE_KEY. showNotification consumes that key, starts a 24-hour
 * cooldown in PREF_SCHEDULE_TIME and shows up to six ads with images. downloadImpl checks that
 * cooldown before any network call, so the shared preferences set the order of steps across runs.
 */
package ng.jiji.app.service.jobs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.analytics.events.UserEvents;
import ng.jiji.app.fcm.NotificationChannels;
import ng.jiji.app.fcm.NotificationUtils;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.storage.NotificationCenter;
import ng.jiji.app.storage.dbs.DBHelper;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.notification.Notification;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.utils.dates.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendationsNotificationJob extends BaseOfflineNotificationJob {
    
    public static final String JOB_NAME = "ng.jiji.app.RECOMMENDATIONS_ALARM";
    public static final String TAG = "Notification_recommended";
    /**
     * Used as the notification id and as the label in offline notification analytics.
     */
    public static final int UTM_CONTENT = 102;
    
    /**
     * Preference holding the database key of saved recommendations that have not been shown yet;
     * -1 or absent means none.
     */
    private static final String PREF_CACHE_KEY = "pending_notification";
    /**
     * Preference holding the earliest time, in milliseconds, when a new download is allowed.
     */
    private static final String PREF_SCHEDULE_TIME = "recommendations_timeout";
    
    /**
     * A download with fewer results than this is dropped as NOT_ENOUGH_RESULTS.
     */
    private static final int MINIMUM_RECOMMENDED_ADS = 7;
    
    public RecommendationsNotificationJob(Context context) {
        super(context);
    }
    
    public static void trackEvent(String action) {
        UserEvents.trackOfflineNotification(String.valueOf(UTM_CONTENT), action);
    }
    
    @Override
    public void run() {
        // A cached set skips the download. Without one, any status other than OK ends the run
        // without notifying.
        if (!hasPrecachedRecommendation(appContext) &&
                download() != DownloadStatus.OK)
            return;
        
        NotifyStatus notify_status = showNotification();
        switch (notify_status) {
            case NOTIFIED:
                trackEvent("push_notify");
                break;
            case DISABLED:
                break;
        }
    }
    
    /**
     * Returns the status from downloadImpl unchanged.
     */
    private DownloadStatus download() {
        DownloadStatus status = downloadImpl();
        switch (status) {
            case OK:
                break;
            case NOT_ENOUGH_RESULTS:
            case TOO_OFTEN_TIMEOUT:
            case NO_INPUT_PARAMS:
            case NO_INTERNET_CONNECTION:
                break;
        }
        return status;
    }
    
    /**
     * Builds the request body: recent contact views under "exclude", the stored region id when it
     * is positive, and "date_since" as two days before now in milliseconds. Each put has its own
     * guard, so one failure drops only that field. Returns null on a non-200 status, a missing
     * body or a missing "results".
     */
    private JSONArray downloadRecommendations(JSONArray recentContactViews) {
        JSONObject params = new JSONObject();
        try {
            params.put("exclude", recentContactViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        try {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            int regionId = defaultSharedPreferences.getInt("region_id", -1);
            if (regionId > 0) {
                params.put("region_id", regionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            params.put("date_since", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        JSONResponse result = JijiApp.app().getApi().getRecommendedAds(params);
    
        if (result.statusCode != 200 || result.data == null || !result.data.has("results"))
            return null;
        JSONArray results = null;
        try {
            results = result.data.getJSONArray("results");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }
    
    private boolean hasPrecachedRecommendation(Context context) {
        int key = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_CACHE_KEY, -1);
        // Only values above 0 count as cached; absent or -1 does not.
        return key > 0;
    }
    
    private NotifyStatus showNotification() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            
            int key = prefs.getInt(PREF_CACHE_KEY, -1);
            if (key > 0) {
                // The key is removed and the 24-hour cooldown is set before the database is read.
                // So a set is used at most once, even if parsing or posting fails afterwards.
                prefs.edit()
                        .remove(PREF_CACHE_KEY)
                        .putLong(PREF_SCHEDULE_TIME, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24))
                        .apply();
    
                DBHelper dbHelper = new DBHelper(appContext);
                JSONArray cachedRecommendations = dbHelper.getRecommended(key);
                dbHelper.close();
                if (cachedRecommendations != null && cachedRecommendations.length() > 0) {
                    List<AdItem> items = new ArrayList<>();
                    Parsers.forAdList().parseList(cachedRecommendations, items);
    
                    // Only ads with an image count, capped at six. For example, 10 cached ads with
                    // 8 images give 6 items, while the count passed stays 10.
                    List<AdItem> filtered = Stream.of(items).filter(AdItem::hasImgUrl).limit(6).toList();
                    JijiApp.app().getPremiumBadgeManager().providePremiumBadgeParams(filtered);
                    
                    if (filtered.size() == 0)
                        return NotifyStatus.NO_NOTIFICATION;
                    
                    return notifyActivityOrSystemWithRecommended(key, cachedRecommendations.length(), filtered);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NotifyStatus.NO_NOTIFICATION;
    }
    
    private NotifyStatus notifyActivityOrSystemWithRecommended(int recommendedRequestId, int recommendedCount, List<AdItem> recommended) {
        try {
            Intent intent = new Intent(appContext, JijiActivity.class);
            // The database key of the shown set goes to the activity under "key".
            intent.putExtra("key", recommendedRequestId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            NotificationCompat.Builder builder = NotificationChannels.createNotificationBuilder(appContext, NotificationChannels.Channel.DEFAULT)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(NotificationUtils.getNotificationDrawableIdSafe(appContext))
                    .setAutoCancel(true);
    
            if (DateUtils.isDayTime()) {
                builder
                        .setDefaults(~0);
            }
    
            intent.setAction(TAG);
            // Request code 60 with FLAG_ONE_SHOT makes the pending intent usable once. The action
            // set to TAG takes part in intent matching, which separates this intent from others
            // for the same activity.
            PendingIntent startActivityIntent = PendingIntent.getActivity(appContext, 60, intent, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(startActivityIntent);
            
            Notification notification = NotificationUtils.createRecommendedNotificationCustom(appContext, builder, recommended, recommendedCount, recommendedRequestId);
            
            // The notification record is stored in the database whether or not its type is
            // enabled. Only the system post depends on that setting.
            if (notification != null) {
                DBHelper dbHelper = new DBHelper(appContext);
                dbHelper.addNotification(notification.getType(), notification);
                dbHelper.close();
                if (NotificationCenter.isNotificationEnabled(appContext, notification.type)) {
                    android.app.Notification notificationInstance = builder.build();
                    getNotificationManager(appContext).notify(UTM_CONTENT, notificationInstance);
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
    
    private DownloadStatus downloadImpl() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        
            long currentTime = System.currentTimeMillis();
            long nextTimeToSchedule = prefs.getLong(PREF_SCHEDULE_TIME, currentTime);
        
            // A stored time in the future means the cooldown has not passed yet. When nothing is
            // stored, the default equals now, so the check passes.
            if (nextTimeToSchedule > currentTime) {
                return DownloadStatus.TOO_OFTEN_TIMEOUT;
            }
        
            JSONArray recent = null;
        
            try {
                DBHelper dbHelper = new DBHelper(appContext);
                recent = dbHelper.getLatestContactViews();
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        
            // With no recent contact views, there is nothing to build the request from.
            if (recent == null || recent.length() == 0)
                return DownloadStatus.NO_INPUT_PARAMS;
        
            JSONArray recommendations = downloadRecommendations(recent);
        
            // Null covers any failed request and is reported as NO_INTERNET_CONNECTION. A result
            // of, for example, 5 ads falls below the minimum of 7.
            if (recommendations == null)
                return DownloadStatus.NO_INTERNET_CONNECTION;
            else if (recommendations.length() < MINIMUM_RECOMMENDED_ADS)
                return DownloadStatus.NOT_ENOUGH_RESULTS;
        
            int cacheKey;
            DBHelper dbHelper = new DBHelper(appContext);
            cacheKey = dbHelper.saveRecommended(recommendations);
            dbHelper.close();
        
            // A key of zero or below means the save gave no usable row, so nothing is cached.
            if (cacheKey <= 0)
                return DownloadStatus.NO_INPUT_PARAMS;
        
            try {
                prefs.edit().putInt(PREF_CACHE_KEY, cacheKey).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        
            return DownloadStatus.OK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any unexpected exception is reported as NO_INPUT_PARAMS.
        return DownloadStatus.NO_INPUT_PARAMS;
    }
    
    public static void handleUserSessionFinishing() {
        // The first run is set for 24 hours after the session ends. The last argument is two hours
        // in milliseconds.
        long startTime = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24);
        JijiApp.app().getScheduler().scheduleJob(JOB_NAME, new Bundle(), startTime, TimeUnit.HOURS.toMillis(2));
    }
    
}
