/*
 * Parses an install referrer query string and persists the recognised parameters to the default
 * shared preferences. The constructor decodes the string when needed, splits it on & and =, keeps
 * every pair in a map and picks out browser, uid, referrer_user_id, referral_token and
 * share_token. save() then writes each value or removes its key, so nothing left over from an
 * earlier save survives. It also sets a flag recording that install params were received.
 */
package ng.jiji.app.receivers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class InstallReferrerParams {

    private final static String
            PREF_INSTALL_SOURCE = "install_source",
            PREF_INSTALL_UID = "install_uid",
            PREF_INSTALL_BROWSER = "install_browser",
            PREF_REFERRER_USER_ID = "referrer_user_id",
            PREF_REFERRAL_TOKEN = "referral_token",
            PREF_GOT_INSTALL_PARAMS = "got_install_params",
            PREF_SHARE_TOKEN = "share_token"
            ;


    private final String referrer;
    /**
     * Holds every parsed pair, with a missing value stored as the literal string "null". toMap
     * returns this map as-is.
     */
    private final Map<String, String> allParams;
    private String uid = null, browser = null, referralToken = null, shareToken = null;
    /**
     * Stays null when the value is absent or is not a valid long.
     */
    private Long referrerUserId = null;

    public InstallReferrerParams(String referrer) {
        this.allParams = new HashMap<>();
        // The referrer must be non-null. Decoding runs only when there is no raw = but an encoded
        // one is present. For example, "uid%3D5%26browser%3Dx" becomes "uid=5&browser=x". If
        // decoding fails, the raw string is kept.
        if (!referrer.contains("=") &&
                referrer.contains("%3D")) { // referral param is encoded and we should decode it
            try {
                referrer = URLDecoder.decode(referrer,"UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.referrer = referrer;

        String[] pairs = this.referrer.split("&");
        for (String p : pairs) {
            // Because split drops trailing empty strings, "uid=" gives one element and therefore a
            // null value. A value containing = is cut at the second =, so "a=b=c" yields "b". For
            // a repeated key, the last occurrence wins.
            String[] keyValue = p.split("=");
            String key = keyValue[0];
            String value =
                    keyValue.length > 1 ?
                    keyValue[1] : null;
            allParams.put(key, value == null ? "null" : value);
            switch (key) {
                case "browser":
                    this.browser = value;
                    break;
                case "uid":
                    this.uid = value;
                    break;
                case "referrer_user_id":
                    if (value != null) {
                        try {
                            this.referrerUserId = Long.parseLong(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "referral_token":
                    this.referralToken = value;
                    break;
                case "share_token":
                    this.shareToken = value;
                    break;
            }
        }
    }


    public void save(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // An empty referrer removes the stored source instead of saving an empty string.
        if (!this.referrer.isEmpty()) {
            editor.putString(PREF_INSTALL_SOURCE, this.referrer);
        } else {
            editor.remove(PREF_INSTALL_SOURCE);
        }
        if (this.uid != null && !this.uid.isEmpty()) {
            editor.putString(PREF_INSTALL_UID, this.uid);
        } else {
            editor.remove(PREF_INSTALL_UID);
        }
        if (this.browser != null && !this.browser.isEmpty()) {
            editor.putString(PREF_INSTALL_BROWSER, this.browser);
        } else {
            editor.remove(PREF_INSTALL_BROWSER);
        }
        if (this.referralToken != null && !this.referralToken.isEmpty()) {
            editor.putString(PREF_REFERRAL_TOKEN, this.referralToken);
        } else {
            editor.remove(PREF_REFERRAL_TOKEN);
        }
        if (this.shareToken != null && !this.shareToken.isEmpty()) {
            editor.putString(PREF_SHARE_TOKEN, this.shareToken);
        } else {
            editor.remove(PREF_SHARE_TOKEN);
        }
        // Zero or negative ids are treated as absent and removed.
        if (this.referrerUserId != null && this.referrerUserId > 0) {
            editor.putLong(PREF_REFERRER_USER_ID, this.referrerUserId);
        } else {
            editor.remove(PREF_REFERRER_USER_ID);
        }
        // This flag is set on every save, even when all other values were removed. apply() commits
        // in memory at once and writes to disk asynchronously.
        editor.putBoolean(PREF_GOT_INSTALL_PARAMS, true);
        editor.apply();
    }


    public Map<String, String> toMap() {
        return allParams;
    }


}
