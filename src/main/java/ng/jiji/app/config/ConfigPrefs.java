/*
 * Holds the server-sent app configuration in the "config" preferences file. saveConfig replaces
 * the whole file: it stores the hash, then parseSpecificParams pulls the typed and JSON-valued
 * params out of the map and stores them with their own types. The remaining params are stored as
 * plain strings, and finally the default time zone is reset from the new config. Getters read
 * these keys and fall back to built-in strings, string resources or caller-supplied defaults.
 */
package ng.jiji.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.TimeZone;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.promo.PromoBannerParser;
import ng.jiji.bl_entities.filters.AdsListingSortParams;
import ng.jiji.bl_entities.promo.PromoBanner;
import ng.jiji.utils.location.CountryGeoData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigPrefs extends BasePrefs {

    /**
     * Opens the "config" file; the public constructor instead wraps whatever preferences it is
     * given.
     */
    ConfigPrefs(Context context) {
        super(context, "config");
    }

    public ConfigPrefs(SharedPreferences prefs) {
        super(prefs);
    }

    /**
     * Keys not handled in parseSpecificParams are stored under the server's own param names.
     * BANNERS_LIST_FLAG is never stored under its own name: its array is written to BANNERS_LIST
     * instead.
     */
    public static final class KEYS {
        static final String HASH = "hash";
        static final String PREMIUM_SERVICES_ENABLED = "premium_services_enabled";

        // region app version fields
        static final String APP_CURRENT_VERSION = "android_current_version";
        static final String APP_CURRENT_VERSION_STR = "android_current_version_str";
        static final String APP_UPDATE_FEATURES = "android_update_features";
        static final String APP_UNSUPPORTED_VERSION = "android_unsupported_version";
        static final String APP_UNSUPPORTED_VERSION_TEXT
                = "android_unsupported_version_text";
        // endregion

        static final String BACKUP_API_HOSTS = "backup_api";
        static final String REFERRAL_PROGRAM = "referral_program";

        // region банеры
        public static final String BANNERS_HOME = "android_ad_home";
        public static final String BANNERS_ADVERT = "android_ad_advert";
        public static final String BANNERS_LIST_FLAG = "android_ad_category_flag";
        public static final String BANNERS_LIST = "android_ad_category";
        static final String BANNERS_SPECIFIC_CATEGORIES = "android_ad_specific_categories";
        // endregion

        // region страна, базовые данные (валюта, язык и т д)
        static final String COUNTRY_GEO = "country_geo";
        static final String COUNTRY_NAME = "country_name";
        static final String COUNTRY_ALL_STATES = "country_all_states";
        static final String COUNTRY_TIMEZONE = "country_timezone";
        static final String CURRENCY_SYMBOL = "currency_symbol";
        static final String CURRENCY_ABBR = "currency_abbr";
        static final String CURRENCY_NAME = "currency_name";
        // endregion

        // region разное
        static final String PHONE_NUMBER_REGEXP = "phone_number_regexp";
        static final String PHONE_NUMBER_SEARCH_REGEXP = "phone_number_search_regexp";
        // корректировка номера тел в отображение
        static final String VISIBLE_PHONE_NUMBER_REPLACE_TEMPLATE
                = "android_visible_phone_number_replace_template";
        static final String HIDDEN_PHONE_NUMBER_REPLACE_TEMPLATE
                = "android_hidden_phone_number_replace_template";

        static final String BUY_TOP_BUTTON_TEXT = "buy_top_button_text";
        static final String BUY_BOOST_BUTTON_TEXT = "buy_boost_button_text";
        static final String DOWNLOAD_INVOICE_BUTTON_TEXT = "download_invoice_text";

        static final String SUPPORT_EMAIL = "support_email";
        static final String SUPPORT_CHATS = "support_chats";

        // stored as "name"
        static final String NAME = "name";

        static final String LIST_PRELOAD_TRIGGER_COUNT = "list_preload_trigger_count";
        static final String PROMO_BANNER_SLOTS = "promo_banner_slots";

        static final String TERMS_AND_CONDITIONS_LINK = "site_url_terms";
        static final String PRIVACY_POLICY_LINK = "site_url_privacy_policy";
        static final String BILLING_POLICY_LINK = "site_url_billing_policy";
    }

    /**
     * True when no hash is stored, which holds before the first saveConfig and after clear.
     */
    boolean isEmpty() {
        return getConfigHash() == null;
    }

    public String getConfigHash() {
        return getString(KEYS.HASH, null);
    }

    // region app version methods
    public int getLatestAvailableAppVersion() {
        // Stored as an int only when the server sent all three version fields. The key is removed
        // from the params either way, so it is never left as a string, and 0 means no version
        // info.
        return getInt(KEYS.APP_CURRENT_VERSION, 0);
    }

    public String getLatestAvailableVersionName() {
        return getString(ConfigPrefs.KEYS.APP_CURRENT_VERSION_STR, "");
    }

    public String getLatestVersionUpdateFeatures() {
        return getString(KEYS.APP_UPDATE_FEATURES, "");
    }

    /**
     * 0 when no unsupported version was sent or it was not a number; the text is stored only
     * together with the number.
     */
    public int getAppUnsupportedVersion() {
        return getInt(KEYS.APP_UNSUPPORTED_VERSION, 0);
    }

    public String getAppUnsupportedVersionDetails() {
        return getString(KEYS.APP_UNSUPPORTED_VERSION_TEXT, "");
    }
    // endregion

    public JSONArray getBannerSettingsForCategory(String slug, String rootSlug) {
        // The category's own slug wins over its root slug. Example: stored {"cars":[...]} with
        // slug "sedans" and rootSlug "cars" returns the "cars" array. A value that is not an array
        // is logged as non-fatal, and null is returned.
        try {
            final JSONObject settings = getJSONObject(KEYS.BANNERS_SPECIFIC_CATEGORIES);
            if (settings != null) {
                if (settings.has(slug)) {
                    return settings.getJSONArray(slug);
                } else if (settings.has(rootSlug)) {
                    return settings.getJSONArray(rootSlug);
                }
            }
        } catch (Exception ex) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(ex));
        }
        return null;
    }

    public JSONArray getBackupAPIs() {
        return getJSONArray(KEYS.BACKUP_API_HOSTS);
    }

    public boolean isPremiumServicesEnabled() {
        // True unless a false flag was saved; parseSpecificParams always writes this boolean on
        // save.
        return getBoolean(KEYS.PREMIUM_SERVICES_ENABLED, true);
    }

    public CountryGeoData getGeoData() {
        // A stored or resource string that is not a JSON object yields geo data built from an
        // empty object.
        JSONObject json;
        try {
            json = new JSONObject(getStringOrDefault(KEYS.COUNTRY_GEO, R.string.country_geo));
        } catch (JSONException e) {
            json = new JSONObject();
        }
        return new CountryGeoData(json);
    }

    public String getCurrencySymbol() {
        return getStringOrDefault(KEYS.CURRENCY_SYMBOL, R.string.currency_symbol);
    }

    public String getCurrencyAbbr() {
        return getStringOrDefault(KEYS.CURRENCY_ABBR, R.string.currency_abbr);
    }

    private String getStringOrDefault(String key, int resId) {
        // A missing key and an empty string both fall back to the string resource, read through
        // the application instance.
        final String val = getString(key, "");
        return val == null || val.isEmpty() ? JijiApp.app().getString(resId) : val;
    }

    public String getCountryName() {
        return getStringOrDefault(KEYS.COUNTRY_NAME, R.string.country_name);
    }

    public String getCurrencyName() {
        // Unlike the other currency getters, this one has no resource fallback and returns "" when
        // unset.
        return getString(KEYS.CURRENCY_NAME, "");
    }

    public String getPhoneRegex() {
        return getString(KEYS.PHONE_NUMBER_REGEXP, "^(?:0|234|2340|)(?:[0-9]{2})[0-9]{8}$");
    }

    public String getCountryAllStates() {
        return getString(KEYS.COUNTRY_ALL_STATES, "");
    }

    public String getAppName() {
        return getString(KEYS.NAME, "Jiji");
    }

    public String getSupportEmail() {
        final String email = getString(KEYS.SUPPORT_EMAIL, "");
        return email;
    }

    /**
     * Never returns null: a missing or unparsable value gives an empty array.
     */
    public JSONArray getSupportChats() {
        try {
            final JSONArray chats = getJSONArray(KEYS.SUPPORT_CHATS);
            return chats != null ? chats : new JSONArray();
        } catch (Exception ignored) {
        }
        return new JSONArray();
    }

    public String getPhoneNumberSearchRegexp() {
        return getString(
                KEYS.PHONE_NUMBER_SEARCH_REGEXP,
                "(?<!\\d)(((?:2340|234|0)?\\d{2})\\d{6,8})(?!\\d)");
    }

    /**
     * The $1 and $2 references point to groups of the search regexp, so a stored template must
     * match the stored regexp's groups. With the defaults, "0801234567" has group 1 "0801234567"
     * and group 2 "080". The hidden template then shows "080-show phone", while the visible one
     * shows the full number.
     */
    public String getPhoneNumberReplaceTemplate(boolean hidePhone) {
        if (hidePhone) {
            return getString(
                    KEYS.HIDDEN_PHONE_NUMBER_REPLACE_TEMPLATE,
                    "<a href=\"tel:$1\">$2-show phone</a>");
        } else {
            return getString(
                    KEYS.VISIBLE_PHONE_NUMBER_REPLACE_TEMPLATE,
                    "<a href=\"tel:$1\">$1</a>");
        }
    }

    public String getCountryTimeZone() {
        return getStringOrDefault(KEYS.COUNTRY_TIMEZONE, R.string.country_timezone);
    }

    /**
     * This key is not in KEYS and comes from the generic string copy in saveConfig; a missing
     * value passes null to AdsListingSortParams.
     */
    public AdsListingSortParams getListingParams() {
        return new AdsListingSortParams(getJSONObject("listing_params"));
    }

    /**
     * Returns def at once when the key is absent. Values copied by saveConfig are strings, so the
     * string is parsed first: "5" gives 5. The getInt call is reached when no string is found or
     * reading or parsing it throws, and it covers a value stored as an int.
     */
    public int getListingPreloadTriggerCount(int def) {
        if (!prefs.contains(KEYS.LIST_PRELOAD_TRIGGER_COUNT)) return def;
        try {
            final String raw = getString(KEYS.LIST_PRELOAD_TRIGGER_COUNT, null);
            if (raw != null) return Integer.parseInt(raw);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return getInt(KEYS.LIST_PRELOAD_TRIGGER_COUNT, def);
    }

    /**
     * Returns null when no slots are stored or the slot code has no object entry; otherwise the
     * slot data is handed to PromoBannerParser.
     */
    public PromoBanner getPromoBanner(Context context, String slotCode) {
        final JSONObject slots = getJSONObject(KEYS.PROMO_BANNER_SLOTS);
        if (slots != null) {
            final JSONObject slotData = slots.optJSONObject(slotCode);
            if (slotData != null) {
                return PromoBannerParser.parse(context, slotData);
            }
        }
        return null;
    }

    public String getBuyTopButtonText() {
        // These three return null when unset, so callers can tell "no server text" from an empty
        // one.
        return getString(KEYS.BUY_TOP_BUTTON_TEXT, null);
    }

    public String getBuyBoostButtonText() {
        return getString(KEYS.BUY_BOOST_BUTTON_TEXT, null);
    }

    public String getDownloadInvoiceText() {
        return getString(KEYS.DOWNLOAD_INVOICE_BUTTON_TEXT, null);
    }

    public String getTermsAndConditionsWebLink(String defLink) {
        // The caller supplies the fallback link, which is returned only when the key is absent.
        return getString(KEYS.TERMS_AND_CONDITIONS_LINK, defLink);
    }

    public String getPrivacyPolicyWebLink(String defLink) {
        return getString(KEYS.PRIVACY_POLICY_LINK, defLink);
    }

    public String getBillingPolicyWebLink(String defLink) {
        return getString(KEYS.BILLING_POLICY_LINK, defLink);
    }

    public JSONObject getInviteFriendsData() {
        return getJSONObject(KEYS.REFERRAL_PROGRAM);
    }

    /**
     * A null response leaves the stored config untouched. The editor's clear is applied before its
     * puts in the same commit, so keys missing from the new response disappear.
     * parseSpecificParams must run before the copy loop: it removes the typed keys from the map,
     * so the loop cannot overwrite an int or boolean with a string. Any exception skips apply and
     * onConfigChanged, keeping the old config.
     */
    void saveConfig(ConfigResponse response) {
        if (response != null) {
            try {
                final SharedPreferences.Editor e = edit().clear();
                e.putString(KEYS.HASH, response.getHash());

                final Map<String, String> params = response.getParams();
                parseSpecificParams(params, e);
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    e.putString(entry.getKey(), entry.getValue());
                }

                e.apply();

                // Runs after apply, whose in-memory update is immediate, so the new time zone is
                // already readable.
                onConfigChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void onConfigChanged() {
        // Changes the process-wide default time zone; an unknown zone ID makes
        // TimeZone.getTimeZone return GMT.
        TimeZone.setDefault(TimeZone.getTimeZone(getCountryTimeZone()));
    }

    /**
     * Every key handled here is removed from the map, even when its value is rejected, so none of
     * them reaches the generic string copy.
     */
    private void parseSpecificParams(
            Map<String, String> map, SharedPreferences.Editor toEditor) {
        // region обработка версии приложения
        final String currVersion = map.remove(KEYS.APP_CURRENT_VERSION);
        final String currVersionStr = map.remove(KEYS.APP_CURRENT_VERSION_STR);
        final String updFeatures = map.remove(KEYS.APP_UPDATE_FEATURES);
        // All three fields are required. Example: "120", its name and its features store the int
        // 120 with both strings. If any field is missing, or the number fails to parse before the
        // first put, none of the three is stored.
        if (currVersion != null && currVersionStr != null && updFeatures != null) {
            try {
                toEditor.putInt(KEYS.APP_CURRENT_VERSION, Integer.parseInt(currVersion));
                toEditor.putString(KEYS.APP_CURRENT_VERSION_STR, currVersionStr);
                toEditor.putString(KEYS.APP_UPDATE_FEATURES, updFeatures);
            } catch (Exception e) {
                JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
            }
        }

        final String unsupVersion = map.remove(KEYS.APP_UNSUPPORTED_VERSION);
        final String unsupVersionText = map.remove(KEYS.APP_UNSUPPORTED_VERSION_TEXT);
        // The text may be null, and putting null removes the key, so its getter returns "". A bad
        // number stores neither value.
        if (unsupVersion != null) {
            try {
                toEditor.putInt(KEYS.APP_UNSUPPORTED_VERSION, Integer.parseInt(unsupVersion));
                toEditor.putString(KEYS.APP_UNSUPPORTED_VERSION_TEXT, unsupVersionText);
            } catch (Exception e) {
                JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
            }
        }
        // endregion

        // region specified banners
        final String[] arrayKeys = new String[]{
                KEYS.BANNERS_LIST, KEYS.BANNERS_ADVERT,
                KEYS.BANNERS_HOME, KEYS.BANNERS_LIST_FLAG,
        };
        for (String key : arrayKeys) {
            try {
                String rawBanners = map.remove(key);
                if (rawBanners != null) {
                    if (key.equals(KEYS.BANNERS_LIST_FLAG)) {
                        toEditor.putString(KEYS.BANNERS_LIST, new JSONArray(rawBanners).toString());
                    } else {
                        toEditor.putString(key, new JSONArray(rawBanners).toString());
                    }
                }
            } catch (Exception e) {
                JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
            }
        }
        // endregion

        // region specific categories banners data
        final String[] rawKeys = new String[]{
                KEYS.BANNERS_SPECIFIC_CATEGORIES
        };
        for (String key : rawKeys) {
            try {
                String rawJson = map.remove(key);
                if (rawJson != null) {
                    toEditor.putString(key, new JSONObject(rawJson).toString());
                }
            } catch (Exception e) {
                JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
            }
        }
        // endregion

        try {
            // разрешаем использование платных услуг
            // по умолчанию услуги-таки-есть
            final String rawFlag
                    = map.remove(KEYS.PREMIUM_SERVICES_ENABLED);
            // Only the exact string "false" disables premium services. A missing flag (null) or
            // "False" both give true.
            boolean enabled = !"false".equals(rawFlag);
            toEditor.putBoolean(KEYS.PREMIUM_SERVICES_ENABLED, enabled);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
