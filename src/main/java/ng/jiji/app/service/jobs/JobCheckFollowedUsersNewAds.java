/*
 * Fetches ads newly posted by users this user follows since the last successful check and stores
 * one notification per ad in the local database. The "since" value is epoch milliseconds kept in
 * settings, and it is advanced only when the server returns at least one ad. Every failure,
 * including HTTP errors raised as exceptions, ends in the catch and is only printed.
 */
package ng.jiji.app.service.jobs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiApp;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.service.JijiService;
import ng.jiji.app.storage.dbs.DBHelper;
import ng.jiji.bl_entities.notification.Notification;
import ng.jiji.bl_entities.profile.ProfileConverter;
import ng.jiji.networking.requests.JSONResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobCheckFollowedUsersNewAds extends BaseJob {
    public JobCheckFollowedUsersNewAds(Context appContext) {
        super(appContext);
    }

    @Override
    public void run() {
        try {
            SharedPreferences storage = Prefs.settings(appContext);

            long since = storage.getLong("last_followed_ads_since", 0);
            // Values below half the current epoch milliseconds, such as zero or a value stored in
            // seconds, are treated as unset and replaced with a 24-hour lookback.
            if (since == 0 || since < System.currentTimeMillis() / 2) {
                since = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24);
            }

            JijiApp app = JijiApp.app();


            JSONResponse response = app.getApi().getNewFollowedAds(since, 1);
            if (response == null) {
                throw new JijiService.HttpException(500);
            }
            if (response.statusCode >= 400) {
                throw new JijiService.HttpException(response.statusCode);
            }
            if (response.data == null) {
                throw new JijiService.HttpException(500);
            }
            if (response.data.optString("status", "").equals("error")) {
                throw new JijiService.HttpException(500);
            }

            // Either "results" or "result" is accepted, and if both are missing items is null, so
            // the length call throws into the catch below.
            JSONArray items = response.data.optJSONArray("results");
            if (items == null) {
                items = response.data.optJSONArray("result");
            }

            if (items.length() == 0) {
                return;
            }

            // The stored time is taken after the response arrives, and empty responses leave it
            // unchanged, so the same window is requested again next time.
            storage.edit().putLong("last_followed_ads_since", System.currentTimeMillis()).apply();

            ArrayList<Notification> notifications = new ArrayList<>();

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                Notification n = new Notification(item, Notification.Type.FOLLOWED_USER_NEW_ADS);
                n.info.putString("title", "<b>" + ProfileConverter.parseName(item) + "</b>"
                        + " has added new advert.");
                // Each notification's link opens the ad by its "id" field.
                n.info.putString("link", "jiji://content/ad-" + item.optInt("id") + ".html");
                n.info.putString("action", "followed_new_advert_hourly");
                notifications.add(n);
            }

            DBHelper db = new DBHelper(appContext);
            db.addNotifications(notifications);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
