/*
 * Fetches the user's recent contact views from the API and, when the response holds a non-empty
 * result array, posts a system notification built from the parsed items that have an image. run
 * checks the response, picks the array and passes it to showNotification. showNotification parses
 * and filters the items, then notifyActivityOrSystemWithCVToMyAds builds and posts the
 * notification. Each method catches its own exceptions and prints them, so a failure ends the job
 * quietly instead of propagating.
 */
package ng.jiji.app.service.jobs;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.fcm.NotificationChannels;
import ng.jiji.app.fcm.NotificationUtils;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.service.JijiService;
import ng.jiji.app.storage.NotificationCenter;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_visited.AdContactViewItem;
import ng.jiji.bl_entities.notification.Notification;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.utils.dates.DateUtils;

import org.json.JSONArray;

public class JobCvToMyAds extends BaseJob {
    
    public static final String TAG = "CV_to_my_ads";
    /**
     * Used as the id passed to the notification manager, so a later post from this job replaces
     * the earlier one instead of stacking.
     */
    public static final int UTM_CONTENT =  109;
    
    
    public JobCvToMyAds(Context context) {
        super(context);
    }
    
    @Override
    public void run() {
        try {
            JSONResponse response = JijiApp.app().getApi().userRecentContactView();
            
            // Each of these throws an HttpException that the catch below only prints: a null
            // response, any status of 400 or above, a missing body, or a body whose "status" is
            // "error". For example, status 404 throws HttpException(404).
            if (response == null)
                throw new JijiService.HttpException(500);
            else if (response.statusCode >= 400)
                throw new JijiService.HttpException(response.statusCode);
            else if (response.data == null || response.data.optString("status", "").equals("error"))
                throw new JijiService.HttpException(500);
            
            // The array is read under "results" first and falls back to "result", so either key in
            // the body works.
            JSONArray results = null;
            if (response.data != null) {
                results = response.data.optJSONArray("results");
                if (results == null)
                    results = response.data.optJSONArray("result");
            }
            
            // An empty array means there is nothing to show, and the job ends without notifying.
            if (results.length() == 0)
                return;
            
            showNotification(results);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns NO_NOTIFICATION when the array is empty, when no parsed item has an image URL, or
     * when parsing throws. Otherwise it returns the status from posting.
     */
    private BaseOfflineNotificationJob.NotifyStatus showNotification(JSONArray ads) {
        try {
            if (ads != null && ads.length() > 0) {
                List<AdContactViewItem> items = new ArrayList<>();
                Parsers.forAdContactViewsList().parseList(ads, items);

                List<AdContactViewItem> filtered = Stream.of(items).filter(AdItem::hasImgUrl).toList();
                if (filtered.isEmpty())
                    return BaseOfflineNotificationJob.NotifyStatus.NO_NOTIFICATION;
                
                // The count passed is the full array length, not the filtered size. With 5 results
                // of which 3 have images, the notification gets count 5 and 3 items.
                return notifyActivityOrSystemWithCVToMyAds(ads.length(), filtered);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BaseOfflineNotificationJob.NotifyStatus.NO_NOTIFICATION;
    }
    
    private BaseOfflineNotificationJob.NotifyStatus notifyActivityOrSystemWithCVToMyAds(int recommendedCount, List<AdContactViewItem> recommended) {
        try {
            NotificationCompat.Builder builder = NotificationChannels.createNotificationBuilder(appContext, NotificationChannels.Channel.DEFAULT)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(NotificationUtils.getNotificationDrawableIdSafe(appContext))
                    .setAutoCancel(true);
            
            if (DateUtils.isDayTime()) {
                // ~0 sets every bit, which turns on all default sound, vibration and light flags.
                // This happens only during day time; at other times the defaults are left unset.
                builder.setDefaults(~0);
            }
            
            Notification notification = NotificationUtils.createCvToMyAdsNotificationCustom(appContext, builder, recommended, recommendedCount);
            
            // A null result from the helper falls through to ERROR. Otherwise the per-type setting
            // in NotificationCenter decides between posting (NOTIFIED) and DISABLED.
            if (notification != null) {
                if (NotificationCenter.isNotificationEnabled(appContext, notification.type)) {
                    android.app.Notification notificationInstance = builder.build();
                    BaseOfflineNotificationJob.getNotificationManager(appContext).notify(UTM_CONTENT, notificationInstance);
                    return BaseOfflineNotificationJob.NotifyStatus.NOTIFIED;
                } else {
                    return BaseOfflineNotificationJob.NotifyStatus.DISABLED;
                }
            }
        
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BaseOfflineNotificationJob.NotifyStatus.ERROR;
    }
    
}
