package ng.jiji.app.service.jobs;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.annimon.stream.Stream;

import java.util.List;
import java.util.concurrent.TimeUnit;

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

/**
 * Offers adverts similar to the ones whose contacts the user viewed lately. Planned when the
 * session ends; the job finds the similar adverts and shows up to 6 that have images.
 */
public class SimilarAdsNotificationJob extends BaseOfflineNotificationJob {

    public static final String TAG = "Notification_similar";
    public static final String JOB_NAME = "ng.jiji.app.SIMILARS_ALARM";
    public static final int UTM_CONTENT = 105;

    private static final String EXTRA_ADVERT_IDS = "advert_ids";

    private final int[] adIds;

    public SimilarAdsNotificationJob(Context context, int[] adIds) {
        super(context);
        this.adIds = adIds;
    }

    public static void trackEvent(String action) {
        UserEvents.trackOfflineNotification(String.valueOf(UTM_CONTENT), action);
    }

    /**
     * Plans the job 12 hours after the session ends (within 3 hours) for the adverts whose contacts
     * were viewed in the last days. Nothing is planned when there are none.
     */
    public static void handleUserSessionFinishing(Context context) {
        JSONArray recent;
        DBHelper dbHelper = new DBHelper(context);
        recent = dbHelper.getLatestContactViews();
        dbHelper.close();
        if (recent == null || recent.length() == 0)
            return;

        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < recent.length(); i++) {
            if (i > 0)
                ids.append(',');
            ids.append(recent.optInt(i));
        }
        Bundle extras = new Bundle();
        extras.putString(EXTRA_ADVERT_IDS, ids.toString());
        JijiApp.app().getScheduler().scheduleJob(JOB_NAME, extras,
                System.currentTimeMillis() + TimeUnit.HOURS.toMillis(12), TimeUnit.HOURS.toMillis(3));
    }

    @Override
    public void run() {
        if (showNotification() == NotifyStatus.NOTIFIED) {
            trackEvent("push_notify");
        }
    }

    private NotifyStatus showNotification() {
        try {
            JSONArray ids = new JSONArray();
            for (int id : adIds) {
                ids.put(id);
            }
            JSONObject contentRequest = new JSONObject().put(EXTRA_ADVERT_IDS, ids);

            JSONResponse response = JijiApp.app().getApi().getSimilarRecommendedAds(contentRequest);
            if (response == null || response.statusCode != 200 || response.data == null)
                return NotifyStatus.ERROR;
            JSONArray results = response.data.optJSONArray("results");
            if (results == null || results.length() == 0)
                return NotifyStatus.NO_NOTIFICATION;

            List<AdItem> ads = Stream.of(Parsers.forAdList().parseList(results))
                    .filter(AdItem::hasImgUrl)
                    .limit(6)
                    .toList();
            if (ads.isEmpty())
                return NotifyStatus.NO_NOTIFICATION;
            JijiApp.app().getPremiumBadgeManager().providePremiumBadgeParams(ads);
            int found = response.data.optInt("total", results.length());

            NotificationCompat.Builder builder = NotificationChannels.createNotificationBuilder(appContext, NotificationChannels.Channel.DEFAULT)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(NotificationUtils.getNotificationDrawableIdSafe(appContext))
                    .setAutoCancel(true);
            if (DateUtils.isDayTime()) {
                builder.setDefaults(android.app.Notification.DEFAULT_ALL);
            }
            // The notification's own content intent opens the similar-ads list ("post_data").
            Notification notification = NotificationUtils.createSimilarsNotificationCustom(appContext, builder, ads, found, contentRequest);
            if (notification == null)
                return NotifyStatus.ERROR;

            DBHelper dbHelper = new DBHelper(appContext);
            dbHelper.addNotification(notification.getType(), notification);
            dbHelper.close();
            if (!NotificationCenter.isNotificationEnabled(appContext, notification.type))
                return NotifyStatus.DISABLED;
            // The fixed id 105 replaces an earlier similar-ads notification; JijiService redraws
            // the same slot when its arrows are pressed.
            getNotificationManager(appContext).notify(UTM_CONTENT, builder.build());
            return NotifyStatus.NOTIFIED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NotifyStatus.ERROR;
    }
}
