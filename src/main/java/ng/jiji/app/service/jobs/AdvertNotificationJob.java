package ng.jiji.app.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import ng.jiji.app.JijiActivity;
import ng.jiji.app.fcm.NotificationUtils;
import ng.jiji.app.service.JijiService;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.networking.requests.JSONResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A push job that shows one advert of the backend's answer, opening the advert when tapped. The
 * push's title and text, when given, replace the default ones.
 */
abstract class AdvertNotificationJob extends NotificationJob {

    private final Bundle extras;

    AdvertNotificationJob(Context appContext, Bundle extras) {
        super(appContext, extras);
        this.extras = extras;
    }

    /** The advert's item; an error answer or a missing item throws, and nothing is shown. */
    static JSONObject advertItem(JSONResponse response) throws JijiService.HttpException {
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
        return item;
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

    void showAdvert(String action, AdItem ad, String title, String text) {
        NotificationCompat.Builder builder = NotificationUtils.createCustomAdvertNotification(
                appContext,
                ad,
                title,
                text,
                extras == null ? null : extras.getString("title"),
                extras == null ? null : extras.getString("text"));

        Uri uri = Uri.parse(String.format("jiji://content/ad-%s.html", String.valueOf(ad.getId())));
        Intent intent = new Intent(action, uri, appContext, JijiActivity.class);
        intent.putExtra("advert_id", (int) ad.getId());

        showNotification(builder, intent);
    }
}
