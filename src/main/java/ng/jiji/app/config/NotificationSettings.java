/*
 * Push and email notification settings in the "user_notification_settings" prefs file. On first
 * construction it moves the old push keys out of the default prefs.
 */
package ng.jiji.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

public class NotificationSettings extends BasePrefs {

	public NotificationSettings(Context context) {
		super(context, "user_notification_settings");

		// The "migrated" flag makes this run once. Each listed key found in the default prefs is
		// removed from there. Only false values are copied, because a missing key already reads as
		// true in getPushNotificationEnabled.
		if (!getBoolean("migrated", false)) {
			SharedPreferences.Editor editor = this.edit();
			editor.putBoolean("migrated", true);

			SharedPreferences oldPrefs = Prefs.settings(context);
			SharedPreferences.Editor oldEditor = null;

			String[] keys = new String[] {
					"notify_hot_deals", "notify_chat", "notify_my_ads", "notify_premium", "notify_jobs", "notify_discounts"
			};

			for (String key : keys) {
				if (oldPrefs.contains(key)) {
					boolean val = oldPrefs.getBoolean(key, true);
					if (!val) {
						editor.putBoolean(key, false);
					}
					if (oldEditor == null) {
						oldEditor = oldPrefs.edit();
					}
					oldEditor.remove(key);
				}
			}

			editor.apply();
			if (oldEditor != null) {
				oldEditor.apply();
			}
		}
	}

	public boolean getPushNotificationEnabled(String key) {
		return getBoolean(key, true);
	}

	public void setPushNotificationSetting(String key, boolean enabled) {
		this.edit().putBoolean(key, enabled).apply();
	}

	public JSONArray getEmailNotificationSettings() {
		return getJSONArray("email_settings");
	}

	public void setEmailNotificationSettings(JSONArray settings) {
		this.edit().putString("email_settings", settings.toString()).apply();
	}

}
