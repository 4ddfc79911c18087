/*
 * Static helpers over two private SharedPreferences files. "profile" holds profile section JSON,
 * per-section viewed counts and alerts. "user_ad" holds the draft advert, its images, the camera
 * image URI and cached post-ad form fields with their save time. Values are stored as JSON
 * strings, ints or longs and parsed back on read. Reads that find nothing or fail to parse return
 * null, and writes use apply.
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
import ng.jiji.app.pages.profile.profile.ProfileFeedbackKind;
import ng.jiji.app.pages.profile.profile_ads.AdsSection;
import ng.jiji.bl_entities.ad.image.AdImageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdPrefs {

	private static final String PREF_LAST_POST_PARAMS = "user_post_data";
	private static final String PREF_LAST_POST_IMAGES = "user_post_images";

	private AdPrefs(){}

	private static SharedPreferences userAd(Context context){
		return context.getSharedPreferences("user_ad", Context.MODE_PRIVATE);
	}

	private static SharedPreferences profilePrefs(Context context){
		return context.getSharedPreferences("profile", Context.MODE_PRIVATE);
	}

	/**
	 * Empty or unparseable data gives null; parse errors are printed, not thrown.
	 */
	public static JSONObject getProfileParams(Context context){
		String params = profilePrefs(context).getString("sections_data", "");
		if(params != null && !params.isEmpty()){
			try{
				return new JSONObject(params);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void setProfileParams(Context context, JSONObject params){
		if(params != null) {
			profilePrefs(context).edit().putString("sections_data", params.toString()).apply();
		}
	}

	/**
	 * ALL is skipped, and -1 marks a missing value, so sections never saved are absent from the
	 * map instead of mapped to 0.
	 */
	public static Map<AdsSection, Integer> getProfileAdvertsCounts(Context context){
		Map<AdsSection, Integer> counts = new HashMap<>();
		SharedPreferences prefs = profilePrefs(context);
		for(AdsSection section: AdsSection.values()){
			if(section == AdsSection.ALL) continue;
			int count = prefs.getInt("viewed_" + section.getSlug(), -1);
			if(count >= 0)
				counts.put(section, count);
		}
		return counts;
	}

	public static Map<ProfileFeedbackKind, Integer> getProfileFeedbackCounts(Context context){
		Map<ProfileFeedbackKind, Integer> counts = new HashMap<>();
		SharedPreferences prefs = profilePrefs(context);
		for(ProfileFeedbackKind kind: ProfileFeedbackKind.values()){
			// Same scheme as the advert counts, but for every kind with no exclusion, under the
			// viewed_feedbacks_ prefix.
			int count = prefs.getInt("viewed_feedbacks_" + kind.getSlug(), -1);
			if(count >= 0)
				counts.put(kind, count);
		}
		return counts;
	}

	public static void setProfileAdvertsCount(Context context, AdsSection section, int viewed){
		profilePrefs(context).edit().putInt("viewed_" + section.getSlug(), viewed).apply();
	}

	public static void setProfileFeedbacksViewed(Context context, Map<ProfileFeedbackKind, Integer> counts){
		SharedPreferences.Editor editor = profilePrefs(context).edit();
		// All entries are written through one editor and committed with a single apply.
		for(Map.Entry<ProfileFeedbackKind, Integer> entry: counts.entrySet())
			editor.putInt("viewed_feedbacks_" + entry.getKey().getSlug(), entry.getValue());
		editor.apply();
	}

	public static JSONArray getProfileAlerts(Context context){
		String alerts = profilePrefs(context).getString("alerts", "");
		if(alerts != null && !alerts.isEmpty()){
			try{
				return new JSONArray(alerts);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void setProfileAlerts(Context context, JSONArray alerts){
		if(alerts != null) {
			profilePrefs(context).edit().putString("alerts", alerts.toString()).apply();
		}
	}

	/**
	 * Unlike the profile getters, failures here are swallowed without printing.
	 */
	public static JSONObject getAd(Context context){
		try {
			String json = userAd(context).getString(PREF_LAST_POST_PARAMS, "");
			if(!json.isEmpty()) {
				return new JSONObject(json);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Entries whose parsed id is positive become AdImageInfo; the rest are restored as
	 * ImageUploadInfo. Any exception drops the whole list and returns null.
	 */
	public static List<AdImageInfo> getAdImages(Context context){
		try{
			String imagesJson = userAd(context).getString(PREF_LAST_POST_IMAGES, "");
			if(!imagesJson.isEmpty()){
				JSONArray images = new JSONArray(imagesJson);
				List<AdImageInfo> list = new ArrayList<AdImageInfo>();
				for(int i = 0; i < images.length(); ++i){
					JSONObject o = images.optJSONObject(i);
					AdImageInfo info = new AdImageInfo(o);
					if(info.getId() > 0){
						list.add(info);
					} else {
						list.add(new ImageUploadInfo(o));
					}
				}
				return list;
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static void saveAdToCache(Context context, JSONObject ad) {
		SharedPreferences.Editor edit = userAd(context).edit();
		try {
			edit.putString(PREF_LAST_POST_PARAMS, ad.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		edit.apply();
	}

	public static void saveImagesToCache(Context context, List<AdImageInfo> images) {
		SharedPreferences.Editor edit = userAd(context).edit();
		try {
			JSONArray array = new JSONArray();
			// Only images with a positive id, or uploads in the UPLOAD_ERROR state, are kept; an
			// upload in any other state without an id is not written.
			for(AdImageInfo image: images) {
				if (image.getId() > 0 ||
						(image instanceof IImageUploadInfo && ((IImageUploadInfo) image).getState() == UploadState.UPLOAD_ERROR)) {
					array.put(image.asJSON());
				}
			}
			edit.putString(PREF_LAST_POST_IMAGES, array.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// apply still runs if building the array failed, committing an edit without the images
		// key.
		edit.apply();
	}

	public static void clear(Context context) {
		// Wipes both files completely, including the cached forms and the camera URI.
		userAd(context).edit().clear().apply();
		profilePrefs(context).edit().clear().apply();
	}

	public static final String PREF_IMAGE_URI = "advert_image_uri";

	public static String getCameraUri(Context context) {
		// Returns an empty string, not null, when no URI was saved.
		return userAd(context).getString(PREF_IMAGE_URI, "");
	}

	public static void setCameraUri(Context context, String uri) {
		try {
			userAd(context).edit().putString(PREF_IMAGE_URI, uri).apply();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setFormFields(Context context, int formId, PostAdFieldsResponse item) {
		// The save time goes next to the form JSON, under a key built from the same formId.
		userAd(context).edit().putString("form_" + formId, item.toJSON().toString())
				.putLong("form_upd_" + formId, System.currentTimeMillis()).apply();
	}

	public static PostAdFieldsResponse getFormFields(Context context, int formId, long ttl) {
		SharedPreferences prefs = userAd(context);
		long updated = prefs.getLong("form_upd_" + formId, 0);
		// The cache expires ttl milliseconds after saving, and a form never saved reads updated as
		// 0. For example, a form saved at 1,000,000 with a ttl of 60,000 returns null after
		// 1,060,000 and is still served at exactly 1,060,000.
		if(System.currentTimeMillis() > updated + ttl) return null;
		try{
			String json = prefs.getString("form_" + formId, null);
			if(json == null || json.isEmpty()) return null;
			return new PostAdFieldsResponse(new JSONObject(json));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
