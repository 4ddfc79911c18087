package ng.jiji.app.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.fcm.NotificationUtils;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.managers.ProfileManager;
import ng.jiji.app.service.JijiService;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.networking.requests.JSONResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * On the "promo_top_ctr_ad" push: fetches the user's own advert that draws the most clicks and
 * suggests promoting it. The push's title and text, when given, replace the default ones.
 */
public class JobCheckPromoCtrAd extends NotificationJob {
    public static final String TAG = "Promo_top_ctr_ad";

    private final Bundle extras;

    public JobCheckPromoCtrAd(Context appContext, Bundle extras) {
        super(appContext, extras);
        this.extras = extras;
    }

    @Override
    public void run() {
        try {
            JijiApp app = JijiApp.app();
            JSONResponse response = app.getApi().getPromoCtrAds();
            if (response == null || response.data == null) {
                throw new JijiService.HttpException(500);
            }
            if (response.statusCode >= 400) {
                throw new JijiService.HttpException(response.statusCode);
            }
            if (response.data.optString("status", "").equals("error")) {
                throw new JijiService.HttpException(500);
            }
            JSONObject item = firstItem(response.data);
            if (item == null || item.length() == 0) {
                throw new JijiService.HttpException(404);
            }

            AdItem ad = (AdItem) Parsers.forAdItem().parseItem(item);
            String title = ProfileManager.templateOrFixedString(
                    app.getProfileManager().getProfile(),
                    "Dear User!", "Dear {user_name}");
            String text = "Your advert '" + ad.getTitle() + "' is popular. Promote it to sell faster!";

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

    /** The item is the "result" object, or the first element of "result" or "results". */
    static JSONObject firstItem(JSONObject data) {
        Object collection = data.has("result") ? data.opt("result") : data.opt("results");
        if (collection instanceof JSONObject) {
            return (JSONObject) collection;
        } else if (collection instanceof JSONArray && ((JSONArray) collection).length() > 0) {
            return ((JSONArray) collection).optJSONObject(0);
        }
        return null;
    }

    @Override
    public int getNotificationSlot() {
        return 12731;
    }
}
