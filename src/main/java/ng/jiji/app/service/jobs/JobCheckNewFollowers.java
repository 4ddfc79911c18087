/*
 * Fetches users who started following this user since the last successful check and saves one
 * notification per new follower in the local database. Unlike the followed-ads job, the
 * "last_follow_since" checkpoint is in epoch seconds, and it moves forward only when at least one
 * follower is returned. Any failure is caught and printed.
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
import ng.jiji.utils.dates.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobCheckNewFollowers extends BaseJob {
    public JobCheckNewFollowers(Context appContext) {
        super(appContext);
    }

    @Override
    public void run() {
        try {
            SharedPreferences storage = Prefs.settings(appContext);

            long since = storage.getLong("last_follow_since", 0);
            if (since == 0) {
                // On first use the lookback is 24 hours, measured in seconds to match what is
                // stored.
                since = DateUtils.timeStampSeconds() - TimeUnit.HOURS.toSeconds(24);
            }

            JijiApp app = JijiApp.app();


            JSONResponse response = app.getApi().getNewFollowers(since);
            if (response == null) {
                throw new JijiService.HttpException(500);
            }
            if (response.statusCode >= 400) {
                throw new JijiService.HttpException(response.statusCode);
            }
            // A missing "results" key is treated as a server error, so getJSONArray below is only
            // reached when the key exists.
            if (response.data == null || !response.data.has("results")) {
                throw new JijiService.HttpException(500);
            }

            JSONArray items = response.data.getJSONArray("results");
            if (items.length() == 0) {
                return;
            }

            // Not written for an empty result, so the next run repeats the same window.
            storage.edit().putLong("last_follow_since", DateUtils.timeStampSeconds()).apply();

            ArrayList<Notification> notifications = new ArrayList<>();

            for (int i = 0; i < items.length(); i++) {
                JSONObject follow = items.optJSONObject(i);
                Notification n = new Notification(follow, Notification.Type.FOLLOWERS);
                n.info.putString("title", "<b>" + ProfileConverter.parseName(follow) + "</b>"
                        + " has started following you!");
                // The link opens the follower's adverts using the "user_id" field of the follow
                // record.
                n.info.putString("link", "jiji://content/profile-adverts-" + follow.optInt("user_id"));
                n.info.putString("action", "new_followers");
                notifications.add(n);
            }

            DBHelper db = new DBHelper(appContext);
            db.addNotifications(notifications);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
