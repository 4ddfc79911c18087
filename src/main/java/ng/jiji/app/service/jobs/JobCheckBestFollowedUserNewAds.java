package ng.jiji.app.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.fcm.NotificationUtils;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.service.JijiService;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.profile.ProfileConverter;
import ng.jiji.networking.requests.JSONResponse;

import org.json.JSONObject;

/**
 * On the "followed_recommended_advert" push: fetches the best new advert of the sellers the user
 * follows, posted in the last 24 hours, and shows it. The push's title and text, when given,
 * replace the default ones.
 */
public class JobCheckBestFollowedUserNewAds extends NotificationJob {
    public static final String TAG = "Followed_recommended_advert";

    private final Bundle extras;

    public JobCheckBestFollowedUserNewAds(Context appContext, Bundle extras) {
        super(appContext, extras);
        this.extras = extras;
    }

    @Override
    public void run() {
        try {
            long since = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24);
            JSONResponse response = JijiApp.app().getApi().getBestFollowedUserAds(since);
            if (response == null || response.data == null) {
                throw new JijiService.HttpException(500);
            }
            if (response.statusCode >= 400) {
                throw new JijiService.HttpException(response.statusCode);
            }
            if (response.data.optString("status", "").equals("error")) {
                throw new JijiService.HttpException(500);
            }
            JSONObject item = JobCheckPromoCtrAd.firstItem(response.data);
            if (item == null || item.length() == 0) {
                throw new JijiService.HttpException(404);
            }

            AdItem ad = (AdItem) Parsers.forAdItem().parseItem(item);
            String title = ProfileConverter.parseName(item) + " has added new advert";
            String text = ad.getTitle();

            NotificationCompat.Builder builder = NotificationUtils.createCustomAdvertNotification(
                    appContext,
                    ad,
                    title,
                    text,
                    extras == null ? null : extras.getString("title"),
                    extras == null ? null : extras.getString("text"));

            Uri uri = Uri.parse(String.format("jiji://content/ad-%s.html", String.valueOf(ad.getId())));
            Intent intent = new Intent(TAG, uri, appContext, JijiActivity.class);
            intent.putExtra("advert_id", (int) ad.getId());

            showNotification(builder, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getNotificationSlot() {
        return 12730;
    }
}
