/*
 * Fetches the user's recently closed favourite ads and shows one system notification for the first
 * one, inviting the user to view similar ads. The notification intent carries a deep link to the
 * similar-ads page and the ad id. Failures, including an empty result reported as HTTP 404, are
 * caught and printed, so no notification appears.
 */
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

public class JobCheckRemovedAdvert extends NotificationJob {
    public static final String TAG = "Fav_advert_removed";

    public JobCheckRemovedAdvert(Context appContext, Bundle bundle) {
        super(appContext, bundle);
    }

    @Override
    public void run() {
        try {
            JijiApp app = JijiApp.app();
            JSONResponse response = app.getApi().getRecentlyClosedAds();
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

            // Only the first closed ad is used, even when the server returns several.
            JSONObject item = getFirstJSONObject(response.data);

            if (item == null || item.length() == 0) {
                throw new JijiService.HttpException(404);
            }

            AdItem ad = ((AdItem) Parsers.forAdItem().parseItem(item));
            String text, title;
            // Passes a fixed greeting and a template with a user-name placeholder, and
            // ProfileManager chooses between them based on the current profile.
            title = ProfileManager.templateOrFixedString(
                    app.getProfileManager().getProfile(),
                    "Dear User!", "Dear {user_name}");
            text = "'" + ad.getTitle() + "' was sold, check other ads similar to this!";

            // The same title and text are passed twice, as the collapsed and the expanded content.
            NotificationCompat.Builder builder = NotificationUtils.createCustomAdvertNotification(
                    appContext,
                    ad,
                    title,
                    text,
                    title,
                    text);

            Uri uri = Uri.parse(String.format("jiji://content/similars/ad-%s.html", String.valueOf(ad.getId())));

            Intent intent = new Intent(
                    TAG,
                    uri,
                    appContext, JijiActivity.class);

            // The id is narrowed to int, so values above Integer.MAX_VALUE would wrap.
            intent.putExtra("advert_id", (int) ad.getId());

            showNotification(builder, intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the "result" key when present. A single object is returned as-is, an array yields
     * its first element, and anything else, including an empty array, yields null.
     */
    private JSONObject getFirstJSONObject(JSONObject data) {
        String collectionKey = data.has("result") ? "result" : "results";
        Object collection = data.opt(collectionKey);
        if (collection instanceof JSONObject) {
            return (JSONObject) collection;
        } else if (collection instanceof JSONArray && ((JSONArray)collection).length() > 0) {
            return ((JSONArray)collection).optJSONObject(0);
        } else {
            return null;
        }
    }

    /**
     * A fixed slot, so a newer removed-ad notification replaces an older one that is still shown.
     */
    @Override
    public int getNotificationSlot() {
        return 12729;
    }
}
