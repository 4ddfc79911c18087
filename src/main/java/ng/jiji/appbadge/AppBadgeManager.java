package ng.jiji.appbadge;

import android.content.Context;
import android.content.SharedPreferences;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Keeps the launcher icon's badge equal to a count stored in preferences: the badge is set at
 * init and again whenever that preference changes (0 or a removed value clears it).
 */
public final class AppBadgeManager {

    // SharedPreferences keeps its listeners weakly, so the one registered is held here
    private static SharedPreferences.OnSharedPreferenceChangeListener listener;

    private AppBadgeManager() {}

    public static synchronized void init(Context context, SharedPreferences prefs, String countKey) {
        final Context appContext = context.getApplicationContext();
        if (listener != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(listener);
        }
        listener = (sharedPreferences, key) -> {
            if (countKey.equals(key)) {
                applyCount(appContext, sharedPreferences.getInt(countKey, 0));
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(listener);
        applyCount(appContext, prefs.getInt(countKey, 0));
    }

    private static void applyCount(Context context, int count) {
        // false when the launcher shows no badges; nothing else to do then
        ShortcutBadger.applyCount(context, Math.max(count, 0));
    }
}
