/*
 * Feature flags kept as booleans in the private "flags" SharedPreferences file. A flag is active
 * only when its key is stored as true. updateXFlags replaces the whole set from a string holding a
 * hash followed by a JSON array of active flag names. The static helpers read the file through the
 * app instance. The instance methods use the SharedPreferences passed to the constructor.
 */
package ng.jiji.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;

import org.json.JSONArray;
import org.json.JSONException;

public class Flags {

	/**
	 * Kept in the same file as the flags and written again on each update, because the update
	 * clears the file first.
	 */
	private static final String PREF_XFLAGS_HASH = "xflags_hash";

	/**
	 * Each constant is a key in the flags file. A key that is absent counts as inactive.
	 */
	public static final String FLAG_DELIVERY = "app_9611";
	public static final String FLAG_DATADOG_LOGGER = "app_10997";
	public static final String FLAG_ONE_TAP_LOGIN = "app_9993";
	public static final String FLAG_OPEN_DEEPLINK_ON_INSTALL = "app_open_deeplink_on_install";
	public static final String FLAG_APP_DELIVERY = "app_delivery";
	public static final String FLAG_PERSONAL_RECOMMENDATIONS = "app_9056";
	public static final String FLAG_APP_PRICE_HISTORY = "app_price_history";
	public static final String FLAG_APP_VALUATION = "app_price_valuation";
	public static final String FLAG_ADVERT_SHOW_OTHER_SELLER_ADS_BLOCK = "app_8652";
	public static final String FLAG_ADVERT_CHAT_DIALOG = "app_10315";
	public static final String FLAG_ADVERT_CHAT_BLOCK_AT_TOP = "app_9368";
	public static final String FLAG_ADVERT_TOP_BANNER_ADMOB = "app_admob_advert_banner";
	public static final String FLAG_INSTALL_DEEPLINK_TO_SIMILARS = "app_9755";
	public static final String FLAG_FIND_REGION_BY_LOCATION = "app_9017";
	public static final String FLAG_HOME_BUTTONS = "app_home_buttons";
	public static final String FLAG_APP_TOP_SELECTION_V2 = "app_top_selection_v2";
	public static final String FLAG_REAL_ESTATE_SUBCATEGORIES = "app_real_estate_subcategories";
	public static final String FLAG_SUBCATEGORY_ICONS = "app_subcategory_icons";
	public static final String FLAG_LIVE_CHAT = "app_live_chat_intercom";
	public static final String FLAG_VOICE_MESSAGES = "app_voice_messages";
	public static final String FLAG_TRACK_INSTALL_PARAMS_LATER = "app_10960";

	public static final String FLAG_PREMIUM_ADVANTAGE_LIMITS_INFO_FOR_OTHERS = "app_10197";
	public static final String FLAG_OLD_LOGIN_FLOW = "app_old_login_flow";
	public static final String FLAG_LIMIT_NON_LOGIN_ACTIONS = "app_action_limit_non_login";
	public static final String FLAG_NEW_SORTS_AND_PERIOD = "app_new_sorts_and_period";
	public static final String FLAG_INTERNAL_FILTERS = "app_10513";
	public static final String FLAG_SHOW_PRICE_FILTER_FOR_SEARCH = "app_10979";
	public static final String FLAG_CARS_TOP_SELECTION_NEW = "app_cars_top_selection_in_page";
	/**
	 * These keys lack the "app_" prefix, so logInteraction logs them with a null active state.
	 */
	public static final String BACKEND_FLAG_NEW_TRENDING_ITEMS = "new_trending_items";
	public static final String BACKEND_FLAG_CARS_BOOSTERS = "boosters_cars_category";

	public static final String FLAG_PLAIN_TABBAR = "app_plain_tabbar";
	public static final String FLAG_PROFILE_V2 = "app_11164";
	public static final String FLAG_SHARE_WITH_FRIENDS = "app_10119";
	public static final String FLAG_SEND_IMAGE_UPLOAD_BANDWIDTH = "app_track_image_upload";
	public static final String FLAG_GATHER_PACKAGES = "app_gather_packages";
	public static final String FLAG_GATHER_ACCOUNTS = "app_gather_acc";
	public static final String FLAG_POST_AD_SEQUENTIAL_SELECTS = "app_10404";
	public static final String FLAG_DIALOG_PICKER_VIEW = "app_10774";
	public static final String FLAG_TOP_SELECTION_RASTER_ICONS = "app_10337";

	public static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("flags", Context.MODE_PRIVATE);
	}

	private final SharedPreferences flags;

	public Flags(SharedPreferences flags) {
		this.flags = flags;
	}

	/**
	 * Returns false for any flag missing from the file.
	 */
	public static boolean isActive(String flag) {
		return prefs(JijiApp.app()).getBoolean(flag, false);
	}

	public static void logInteraction(String flag) {
		// Only names starting with "app_" are looked up. Other names are logged with null instead
		// of true or false.
		Boolean active = flag.startsWith("app_") ? Boolean.valueOf(isActive(flag)) : null;
		JijiApp.app().getEventsManager().log(new Event.FlagInteraction(flag, active));
	}

	public static boolean isDeliveryEnabled() {
		return isActive(Flags.FLAG_DELIVERY);
	}

	public static boolean isPersonalRecommendationsEnabled() {
		return isActive(Flags.FLAG_PERSONAL_RECOMMENDATIONS);
	}

	public boolean isFlagActive(String flag) {
		return flags.getBoolean(flag, false);
	}

	/**
	 * Inverted: the new flow is used unless the old-flow flag is active.
	 */
	public static boolean isNewLoginFlow() {
		return !isActive(Flags.FLAG_OLD_LOGIN_FLOW);
	}

	/**
	 * Example: "h1 [\"app_1\",\"app_2\"]" stores hash "h1" and sets app_1 and app_2 to true. Input
	 * with no '[', or with '[' as its first character (so no hash), is ignored and leaves the
	 * flags unchanged.
	 */
	public void updateXFlags(String xFlags) throws JSONException {
		if (xFlags == null || xFlags.isEmpty()) return;

		xFlags = xFlags.trim();

		int pos = xFlags.indexOf('[');
		if (pos <= 0) return;

		// clear() drops every flag missing from the new list. The editor applies the clear before
		// the puts, so the new values survive.
		SharedPreferences.Editor editor = flags.edit().clear();

		String hash = xFlags.substring(0, pos).trim();
		// Malformed JSON throws here, before apply, so the stored flags stay as they were.
		JSONArray activeFlags = new JSONArray(xFlags.substring(pos));

		editor.putString(PREF_XFLAGS_HASH, hash);

		// Order does not matter. Duplicate names just write true again.
		for (int i = activeFlags.length() - 1; i >= 0; i--) {
			String flag = activeFlags.getString(i);
			editor.putBoolean(flag, true);
		}

		editor.apply();
	}

	public String getXFlagsHash() {
		// Empty until an update has stored a hash.
		return flags.getString(PREF_XFLAGS_HASH, "");
	}

}
