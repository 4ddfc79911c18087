/*
 * Checks the profile's active adverts and posts a local notification asking the user to renew one
 * that has gone more than seven days without renewal. The time of the next check is kept in
 * default shared preferences. Callers can test it with shouldExecuteNow, and run checks it again
 * before calling renewCheckCycleNext. That method fetches the adverts, picks a candidate, may look
 * up its category, sends the notification and returns the next check time, which run then stores.
 * A failed request backs off 30 minutes, or seven days on a 401 that carries a result.
 */
package ng.jiji.app.service.jobs;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiApp;
import ng.jiji.app.analytics.events.UserEvents;
import ng.jiji.app.api.URL;
import ng.jiji.app.fcm.NotificationChannels;
import ng.jiji.app.fcm.NotificationUtils;
import ng.jiji.app.pages.profile_new.profile_ads.AdsSection;
import ng.jiji.app.pages.profile_new.profile_ads.ProfileAdvertsData;
import ng.jiji.app.pages.profile_new.profile_ads.ProfileAdvertsResponseParser;
import ng.jiji.app.utils.AdvertPostProcessor;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_editable.AdEditableItem;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.utils.dates.DateUtils;

import org.json.JSONObject;

public class RenewNotificationJob extends BaseOfflineNotificationJob {

    public static final String TAG = "Renew_notification";

    private static final int UTM_CONTENT = 103;
    private static final long MIN_NOTIFICATION_INTERVAL = TimeUnit.DAYS.toMillis(3);
    private static final long ADVERT_EXPIRATION = TimeUnit.DAYS.toMillis(7);
    private static final String PREF_NEXT_CHECK_RENEW_TIME = "next_renew_check_time";

    /**
     * Copy of the stored next check time, loaded once at construction; 0 means none was stored, so
     * the first run goes ahead.
     */
    private long nextCheckTime;

    public RenewNotificationJob(Context context) {
        super(context);
        nextCheckTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_NEXT_CHECK_RENEW_TIME, 0L);
    }

    public static void trackEvent(String action) {
        UserEvents.trackOfflineNotification(String.valueOf(UTM_CONTENT), action);
    }

    public static boolean shouldExecuteNow(Context context) {
        if (!JijiApp.app().getProfileManager().hasProfile()) {
            return false;
        }
        long time = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_NEXT_CHECK_RENEW_TIME, 0L);
        return (time == 0) || (time <= System.currentTimeMillis());
    }

    @Override
    public void run() {
        long curr = System.currentTimeMillis();
        // Exits without touching preferences while the stored time is still ahead, e.g. stored
        // 10:00, now 09:30.
        if (nextCheckTime > 0 && curr < nextCheckTime) {
            return;
        }

        // Every outcome of the cycle, including failures and empty lists, returns a time that is
        // stored here, so each branch sets its own back-off.
        nextCheckTime = renewCheckCycleNext();

        PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                .putLong(PREF_NEXT_CHECK_RENEW_TIME, nextCheckTime)
                .apply();
    }

    private long renewCheckCycleNext() {
        long simulatedCurrent = System.currentTimeMillis();
        NetworkResponse stringPage = JijiApp.app().getApi().profileAdverts(
                URL.PROFILE_ADVERTS(1, AdsSection.ACTIVE.getSlug(), 0, null),
                new ProfileAdvertsResponseParser(1, 0)
        );

        if (stringPage == null || !stringPage.isSuccess()) {
            // request failed: retry in 30 minutes, or in 7 days if authorization is required
            boolean needSignIn = stringPage != null
                    && stringPage.getStatusCode() == 401
                    && stringPage.getResult() != null;
            return simulatedCurrent + (needSignIn ? ADVERT_EXPIRATION : TimeUnit.MINUTES.toMillis(30));
        }

        // Starts at now and only moves down to the oldest last-renew time among renewable adverts;
        // with none of those, later results become now plus seven days.
        long minAvailableTime = simulatedCurrent;

        try {
            List<AdItem> list = ((ProfileAdvertsData) stringPage.getResult()).getItems();
            AdItem adForRenew = null;

            if (list == null || list.isEmpty()) {
                // no adverts, invoke cycle after 7 days
                return simulatedCurrent + ADVERT_EXPIRATION;
            }

            long nextCheckTime = simulatedCurrent;

            for (AdItem ad : list) {
                // Each item is assumed to be an AdEditableItem; a failed cast reaches the outer
                // catch, which returns minAvailableTime plus seven days.
                AdEditableItem adEd = (AdEditableItem) ad;

                if (adEd.canRenew() && adEd.getLastRenewTime() > 0) {
                    // Only the first qualifying advert in list order is kept, e.g. one renewed
                    // eight days ago qualifies while one renewed six days ago does not.
                    if (adForRenew == null && simulatedCurrent > adEd.getLastRenewTime() + ADVERT_EXPIRATION) {
                        adForRenew = ad;
                    }

                    if (minAvailableTime > adEd.getLastRenewTime()) {
                        minAvailableTime = adEd.getLastRenewTime();
                    }
                }
            }

            // With more than five adverts no notification is sent, even when a candidate was
            // found.
            if (list.size() > 5) {
                // list OK, invoke cycle after 7 days from minimal renew time
                return minAvailableTime + ADVERT_EXPIRATION;
            }

            // invoke cycle after 7 days from minimal renew time, or notify about an advert to renew
            nextCheckTime = minAvailableTime + ADVERT_EXPIRATION;
            if (adForRenew != null) {
                // A missing category is filled from the editable advert, taking parent_category_id
                // and otherwise category_id; any error is printed and the flow continues with the
                // old id.
                if (adForRenew.getCategoryId() <= 0) {
                    try {
                        JSONResponse adToEdit = JijiApp.app().getApi().getUserAdvertForEdit(adForRenew.getId());
                        if (adToEdit != null && adToEdit.statusCode == 200) {
                            if (adToEdit.data != null) {
                                if (!adToEdit.data.isNull("result")) {
                                    JSONObject ad = adToEdit.data.getJSONObject("result");
                                    if (ad.has("parent_category_id")) {
                                        adForRenew.setCategoryId(ad.optInt("parent_category_id", 0));
                                    } else if (ad.has("category_id")) {
                                        adForRenew.setCategoryId(ad.optInt("category_id", 0));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The parent category must be known before the 140 check below.
                if (adForRenew.getParentCategoryId() <= 0) {
                    AdvertPostProcessor.provideParentCategory(adForRenew);
                }

                // adverts of parent category 140 get no notification
                if (adForRenew.getParentCategoryId() != 140) {
                    notifyRenewAdvert(adForRenew);
                }

                // Once a candidate exists, the next check is three days from now, whether or not a
                // notification was actually posted.
                nextCheckTime = simulatedCurrent + MIN_NOTIFICATION_INTERVAL;
            }
            return nextCheckTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when an exception leaves the try block; minAvailableTime reflects only the
        // adverts scanned before the failure.
        return minAvailableTime + ADVERT_EXPIRATION;
    }

    /**
     * Posts an auto-cancelling public notification; sound, vibration and lights are enabled only
     * when DateUtils.isDayTime is true. The fixed id 15 makes each new notification replace the
     * previous one. The push_notify event is tracked only when createRenewNotificationCustom
     * returns non-null.
     */
    private void notifyRenewAdvert(AdItem ad) {
        NotificationCompat.Builder builder = NotificationChannels.createNotificationBuilder(appContext, NotificationChannels.Channel.DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(NotificationUtils.getNotificationDrawableIdSafe(appContext))
                .setAutoCancel(true);

        if (DateUtils.isDayTime()) {
            builder.setDefaults(android.app.Notification.DEFAULT_ALL);
        }

        if (NotificationUtils.createRenewNotificationCustom(appContext, builder, ad) != null) {
            getNotificationManager(appContext)
                    .notify(15, builder.build());
            UserEvents.trackOfflineNotification(String.valueOf(UTM_CONTENT), "push_notify");
        }
    }
}
