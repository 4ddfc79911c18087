/*
 * Base for preference wrappers that own one SharedPreferences instance, opened by name or passed
 * in. Its typed getters fall back to defaults. JSON getters return null for missing, empty or
 * unparsable text and log parse failures as non-fatal events. Enums are kept as ordinals.
 */
package ng.jiji.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BasePrefs {

    final protected SharedPreferences prefs;

    protected BasePrefs(Context context, String prefsName) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    protected BasePrefs(SharedPreferences preferences) {
        this.prefs = preferences;
    }

    protected SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * A missing key and an empty string both give null; bad JSON is logged as a non-fatal event
     * and also gives null.
     */
    protected JSONObject getJSONObject(String key) {
        try {
            final String string = getString(key, null);
            if (string == null || string.isEmpty()) return null;
            return new JSONObject(string);
        } catch (Exception ex) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(ex));
        }

        return null;
    }

    protected int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public JSONArray getJSONArray(String key) {
        final String string = getString(key, null);
        if (string == null || string.isEmpty()) return null;
        try {
            return new JSONArray(string);
        } catch (Exception ex) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(ex));
        }
        return null;
    }

    protected long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * The ordinal stored by setEnum is mapped back through allValues. A missing key reads as -1,
     * and any index outside the array returns defaultValue. Example: 2 stored with a two-value
     * array gives the default. Reordering the enum's constants changes what old stored values
     * mean.
     */
    protected <EnumType extends Enum<?>> EnumType getEnum(String key, EnumType[] allValues, EnumType defaultValue) {
        int ord = getInt(key, -1);
        if (ord >= 0 && ord < allValues.length) {
            return allValues[ord];
        }
        return defaultValue;
    }

    protected <EnumType extends Enum<?>> void setEnum(String key, EnumType value) {
        edit().putInt(key, value.ordinal()).apply();
    }

    public void clear() {
        edit().clear().apply();
    }

}
