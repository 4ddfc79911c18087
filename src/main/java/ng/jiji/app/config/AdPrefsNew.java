/*
 * Caches data in two private SharedPreferences files. "profile" holds the user's profile sections
 * JSON, the alerts array, and the last-seen counts of ads per section, feedbacks per kind and
 * followers. "user_ad" holds the ad draft being posted, its images, the camera image URI, and
 * per-form field definitions with the time they were saved. Getters read straight from the file
 * and turn missing data or a caught parse failure into null, an empty map or a default. Writers
 * use apply, so later reads see the change at once while the disk write runs in the background.
 */
package ng.jiji.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.app.net.requests.image.IImageUploadInfo;
import ng.jiji.app.net.requests.image.ImageUploadInfo;
import ng.jiji.app.net.requests.image.UploadState;
import ng.jiji.app.pages.postad.model.PostAdFieldsResponse;
import ng.jiji.app.pages.profile_new.profile.ProfileFeedbackKind;
import ng.jiji.app.pages.profile_new.profile_ads.AdsSection;
import ng.jiji.bl_entities.ad.image.AdImageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdPrefsNew {

    private AdPrefsNew() {}

    /**
     * Keys in the "user_ad" file: the draft ad's JSON and its images as a JSON array;
     * getAd/saveAdToCache and getAdImages/saveImagesToCache must use the same pair.
     */
    private static final String PREF_LAST_POST_PARAMS = "user_post_data";
    private static final String PREF_LAST_POST_IMAGES = "user_post_images";
    private static final String PREF_PROFILE_FOLLOWERS_COUNT = "viewed_followers";

    /**
     * Draft ad, images, camera URI and form caches all live here, so clearing this file drops
     * every one of them.
     */
    private static SharedPreferences userAd(Context context)
    {
        return context.getSharedPreferences("user_ad", Context.MODE_PRIVATE);
    }

    private static SharedPreferences profilePrefs(Context context)
    {
        return context.getSharedPreferences("profile", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is cached or the stored text is not a JSON object; the parse error
     * is only printed.
     */
    public static JSONObject getProfileParams(Context context) {
        final String sData = profilePrefs(context).getString("sections_data", "");
        if (sData != null && !sData.isEmpty()) {
            try {
                return new JSONObject(sData);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null argument is ignored, so the previous cache survives instead of being erased.
     */
    public static void setProfileParams(Context context, JSONObject params) {
        if (params == null)
            return;
        // caching information about one's profile
        profilePrefs(context).edit()
                .putString("sections_data", params.toString()).apply();
    }

    /**
     * Uses -1 as a "never stored" sentinel, so a section with no saved count is left out of the
     * map rather than reported as 0; ALL is never looked up. Example: only "viewed_<slug>"=3
     * stored gives a one-entry map {section: 3}.
     */
    public static Map<AdsSection, Integer> getProfileAdvertsCounts(Context context) {
        Map<AdsSection, Integer> map = new HashMap<>();
        SharedPreferences prefs = profilePrefs(context);
        for ( AdsSection section : AdsSection.values() ) {
            if (section == AdsSection.ALL)
                continue;
            int number = prefs.getInt("viewed_" + section.getSlug(), -1);
            if (number >= 0) {
                map.put(section, number);
            }
        }
        return map;
    }

    /**
     * Same -1 sentinel as the ads counts: kinds never saved are absent from the result, and the
     * keys must match those written by setProfileFeedbacksViewed.
     */
    public static Map<ProfileFeedbackKind, Integer> getProfileFeedbackCounts(Context context) {
        Map<ProfileFeedbackKind, Integer> map = new HashMap<>();
        SharedPreferences prefs = profilePrefs(context);
        for ( ProfileFeedbackKind kind : ProfileFeedbackKind.values() ) {
            int number = prefs.getInt("viewed_feedbacks_" + kind.getSlug(), -1);
            if (number >= 0) {
                map.put(kind, number);
            }
        }
        return map;
    }

    public static Integer getProfileFollowersCount(Context context) {
        // Defaults to 0, so an unsaved count cannot be told apart from a stored zero, unlike the
        // section and feedback counts.
        return profilePrefs(context).getInt(PREF_PROFILE_FOLLOWERS_COUNT, 0);
    }

    public static void setProfileAdvertsCount(Context context, AdsSection section, int count) {
        profilePrefs(context).edit().putInt("viewed_" + section.getSlug(), count).apply();
    }

    public static void setProfileFeedbacksViewed(Context context, Map<ProfileFeedbackKind, Integer> map) {
        // All entries go through one editor and one apply, so the whole map is written as a single
        // change.
        final SharedPreferences.Editor e = profilePrefs(context).edit();
        for ( Map.Entry<ProfileFeedbackKind, Integer> entry : map.entrySet() ) {
            e.putInt("viewed_feedbacks_" + entry.getKey().getSlug(), entry.getValue());
        }
        e.apply();
    }

    public static void setProfileFollowersCount(Context context, int count) {
        profilePrefs(context).edit().putInt(PREF_PROFILE_FOLLOWERS_COUNT, count).apply();
    }

    /**
     * Returns null when no alerts are cached or the text is not a JSON array.
     */
    public static JSONArray getProfileAlerts(Context context) {
        final String alerts = profilePrefs(context).getString("alerts", "");
        if (alerts != null && !alerts.isEmpty()) {
            try {
                return new JSONArray(alerts);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public static void setProfileAlerts(Context context, JSONArray data) {
        if (data != null) {
            profilePrefs(context).edit().putString("alerts", data.toString()).apply();
        }
    }

    /**
     * Any failure, including bad JSON, is swallowed, so the result is either the parsed draft or
     * null.
     */
    public static JSONObject getAd(Context context) {
        try {
            String params = userAd(context).getString(PREF_LAST_POST_PARAMS, "");
            if ( !params.isEmpty() ) {
                return new JSONObject(params);
            }
        } catch ( Exception e ) {}
        return null;
    }

    /**
     * Saved images are rebuilt by id: a positive id means the image is already on the server and
     * becomes an AdImageInfo, and anything else becomes an ImageUploadInfo. Order is kept. An
     * empty string gives null, while a saved "[]" gives an empty list. Any failure while parsing
     * discards the partial list and returns null.
     */
    public static List<AdImageInfo> getAdImages(Context context) {
        try {
            String saved = userAd(context).getString(PREF_LAST_POST_IMAGES, "");
            if ( !saved.isEmpty() ) {
                JSONArray images = new JSONArray(saved);
                List<AdImageInfo> result = new ArrayList<>();
                for ( int i = 0; i < images.length(); i++ ) {
                    JSONObject image = images.optJSONObject(i);
                    AdImageInfo imageInfo = new AdImageInfo(image);
                    if (imageInfo.getId() > 0) {
                        result.add(imageInfo);
                    } else {
                        result.add(new ImageUploadInfo(image));
                    }
                }
                return result;
            }
        } catch ( Exception e ) {}
        return null;
    }

    /**
     * If serialising throws, the error is printed and apply still runs, committing no change.
     */
    public static void saveAdToCache(Context context, JSONObject params) {
        SharedPreferences.Editor editor = userAd(context).edit();
        try {
            editor.putString(PREF_LAST_POST_PARAMS, params.toString());
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Only images that already have a server id, or uploads that ended in UPLOAD_ERROR, are kept.
     * Uploads still in progress are dropped, and getAdImages rebuilds the kept error entries as
     * ImageUploadInfo. The previous array is always replaced, so an empty list stores "[]".
     */
    public static void saveImagesToCache(Context context, List<AdImageInfo> images) {
        SharedPreferences.Editor editor = userAd(context).edit();
        try {
            JSONArray array = new JSONArray();
            for ( AdImageInfo info : images ) {
                if (info.getId() > 0 || (info instanceof IImageUploadInfo &&
                        ((IImageUploadInfo) info).getState() == UploadState.UPLOAD_ERROR)) {
                    array.put( info.asJSON() );
                }
            }
            editor.putString(PREF_LAST_POST_IMAGES, array.toString());
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Wipes both files, including the camera URI and cached form fields, not just the draft.
     */
    public static void clear( Context context ){
        userAd(context).edit().clear().apply();
        profilePrefs(context).edit().clear().apply();
    }

    public static final String PREF_IMAGE_URI = "advert_image_uri";

    public static String getCameraUri( Context context ) {
        // Returns an empty string, not null, when no URI was saved.
        return userAd(context).getString(PREF_IMAGE_URI, "");
    }

    public static void setCameraUri( Context context, String uri) {
        try {
            userAd(context).edit().putString(PREF_IMAGE_URI, uri).apply();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFormFields( Context context, int formId, PostAdFieldsResponse response ) {
        // The JSON and its timestamp are written in one edit, so getFormFields never sees one
        // without the other.
        userAd(context).edit()
                .putString("form_" + formId, response.toJSON().toString())
                .putLong("form_upd_" + formId, System.currentTimeMillis())
                .apply();
    }

    /**
     * Entries older than maxAge milliseconds count as expired. A missing timestamp reads as 0, so
     * that entry fails the check for any maxAge shorter than the current epoch time. Example:
     * saved at 1000, maxAge 500, now 1600 gives 1600 > 1500, so the result is null. At exactly
     * 1500 the cached form is still returned, and a parse failure also yields null.
     */
    public static PostAdFieldsResponse getFormFields( Context context, int formId, long maxAge ) {
        final SharedPreferences prefs = userAd(context);
        final long updated = prefs.getLong("form_upd_" + formId, 0L);
        final long now = System.currentTimeMillis();
        if ( now > updated + maxAge ) return null;
        try {
            String saved = prefs.getString("form_" + formId, null);
            if ( saved != null && !saved.isEmpty() ) {
                JSONObject json = new JSONObject(saved);
                return new PostAdFieldsResponse(json);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return null;
    }

}
