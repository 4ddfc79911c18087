/*
 * Wraps the default SharedPreferences and defines the key names stored there. Static helpers read
 * and write the user region without an instance and combine flags with the profile state.
 * setInstallParams replaces the stored install and referral values as a group. The getters turn
 * missing values into null.
 */
package ng.jiji.app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.analytics.events.uploaders.IUserDefaultsProvider;
import ng.jiji.app.JijiApp;

@Singleton
public class Prefs extends BasePrefs implements IUserDefaultsProvider {

	/**
	 * Public keys are used by code outside this class. The referral and share keys are private and
	 * read only through the getters below.
	 */
	public static final String PREF_USER_LOGGED_IN_ONCE = "login_once";

	public static final String PREF_USER_LAST_LOGIN_PROFILE = "profile";

	public static final String PREF_LAST_DEMO_TIME = "last_presented_demo_time";
	public static final String PREF_POST_AD_INVITE_SHOWN = "post_ad_invitation_shown";
	public static final String PREF_READ_ONLY_CATEGORIES = "cat_read_only";
	public static final String PREF_PLAY_SERVICES_CHECKED = "play_services_checked";

	public static final String PREF_USER_REGION = "user_region";
	public static final String PREF_REGION_DEFINITION_METHOD = "region_definition_method";

	public static final String PREF_USER_TRACKED_INSTALL = "user_tracked_install";

	public static final String PREF_USER_COMPANY_SETTINGS = "company_settings";

	public static final String PREF_INSTALL_SOURCE = "install_source";
	public static final String PREF_INSTALL_UID = "install_uid";
	private static final String PREF_REFERRAL_TOKEN = "referral_token";
	private static final String PREF_REFERRER_USER_ID = "referrer_user_id";
	private static final String PREF_SHARE_TOKEN = "share_token";
	public static final String PREF_CHAT_UNREAD_MESSAGES_COUNT = "unread_messages_count";
	public static final String PREF_SENT_INSTALL_PARAMS = "sent_install_params";
	public static final String PREF_RETRIEVED_INSTALL_PARAMS = "got_install_params";
	public static final String PREF_APP_TUTORIAL_SHOWN = "user_made_region_choose";
	public static final String PREF_REGION_SUGGESTION_SHOWN = "suggest_region";

	public static final String PREF_APP_LAST_NOTIFICATION_VERSION_UPDATE = "last_notified_version";

	public static final String PREF_USER_LEARNED_FOLLOWING = "user_learned_following";
	public static final String PREF_USER_LEARNED_SUBSCRIPTION = "user_learned_subscription";

    public static final String KEYBOARD_PORTRAIT_HEIGHT = "kb_portrait";
	public static final String KEYBOARD_LANDSCAPE_HEIGHT = "kb_landscape";

	@Inject
	public Prefs(Context context) {
		super(PreferenceManager.getDefaultSharedPreferences(context));
	}

	/**
	 * Reads the same key as getUserRegionId, but from a Context. Returns 0 when no region is
	 * stored.
	 */
	public static int getRegion(Context appContext) {
		SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(appContext);
		return prefs.getInt(PREF_USER_REGION, 0);
	}

	@Override
	public int getUserRegionId() {
		return getInt(PREF_USER_REGION, 0);
	}

	@Override
	public String getRegionDefinitionMethod() {
		// "manual" is also what setUserRegion writes when the region was not found by location.
		return getString(PREF_REGION_DEFINITION_METHOD, "manual");
	}

	public static void setUserRegion(Context context, int region, boolean byLocation) {
		SharedPreferences pref =
				PreferenceManager.getDefaultSharedPreferences(context);
		// A region of 0 or less removes both keys. Example: setUserRegion(ctx, 0, true) makes
		// getUserRegionId return 0 and the method read back as "manual".
		if (region > 0) {
			pref.edit()
					.putInt(PREF_USER_REGION, region)
					.putString(PREF_REGION_DEFINITION_METHOD, byLocation ? "geolocation" : "manual")
					.apply();
		} else {
			pref.edit().remove(PREF_USER_REGION).remove(PREF_REGION_DEFINITION_METHOD).apply();
		}
	}

	public static SharedPreferences settings(Context appContext) {
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	public static boolean isNonLoginActionsLimited(Context context) {
		// True only when the limit flag is active and no profile is present.
		return Flags.isActive(Flags.FLAG_LIMIT_NON_LOGIN_ACTIONS) && !JijiApp.app().getProfileManager().hasProfile();
	}

	public static boolean deliveryFeatureEnabled(Context appContext) {
		// Reads FLAG_APP_DELIVERY. Flags.isDeliveryEnabled reads FLAG_DELIVERY, which is a
		// separate key.
		return Flags.isActive(Flags.FLAG_APP_DELIVERY);
	}

	@Deprecated
	public static boolean isRegistrationForced(Context context) {
		// Always false.
		return false;
	}

	/**
	 * Each value is stored only when it is non-null and non-empty (for the id, greater than 0).
	 * Otherwise its key is removed. So every call replaces all six values, and passing null clears
	 * an earlier one.
	 */
	public void setInstallParams(String source, String installId, String browser, String referralToken, Long referralUserId, String shareToken) {
		SharedPreferences.Editor editor = edit();

		if (source != null && !source.isEmpty()) {
			editor.putString(PREF_INSTALL_SOURCE, source);
		} else {
			editor.remove(PREF_INSTALL_SOURCE);
		}

		if (installId != null && !installId.isEmpty()) {
			editor.putString(PREF_INSTALL_UID, installId);
		} else {
			editor.remove(PREF_INSTALL_UID);
		}

		if (browser != null && !browser.isEmpty()) {
			editor.putString("install_browser", browser);
		} else {
			editor.remove("install_browser");
		}

		if (referralToken != null && !referralToken.isEmpty()) {
			editor.putString(PREF_REFERRAL_TOKEN, referralToken);
		} else {
			editor.remove(PREF_REFERRAL_TOKEN);
		}

		if (shareToken != null && !shareToken.isEmpty()) {
			editor.putString(PREF_SHARE_TOKEN, shareToken);
		} else {
			editor.remove(PREF_SHARE_TOKEN);
		}

		if (referralUserId != null && referralUserId > 0) {
			editor.putLong(PREF_REFERRER_USER_ID, referralUserId);
		} else {
			editor.remove(PREF_REFERRER_USER_ID);
		}

		editor.apply();
	}

	public String getReferralToken() {
		return getString(PREF_REFERRAL_TOKEN, null);
	}

	public String getShareToken() {
		return getString(PREF_SHARE_TOKEN, null);
	}

	public Long getReferrerUserId() {
		// The -1 default and any stored value of 0 or less come back as null.
		long id = getLong(PREF_REFERRER_USER_ID, -1);
		return id > 0 ? Long.valueOf(id) : null;
	}

}
