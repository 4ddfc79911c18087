/*
 * Per-service auto-renew flags, stored under "autorenewable_<id>" keys in the "user_premium" prefs
 * file. prefs() builds a new instance on every call.
 */
package ng.jiji.app.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PremiumServicesPrefs extends BasePrefs {

	private static final String PREFS = "user_premium";

	public static PremiumServicesPrefs prefs(Context context) {
		return new PremiumServicesPrefs(context);
	}

	private PremiumServicesPrefs(Context context) {
		super(context, PREFS);
	}

	 public void setSubscriptionAutoRenewable(int localServiceId, boolean active) {
		this.edit().putBoolean("autorenewable_" + localServiceId, active).apply();
	}

	public boolean getAutoRenewable(int localServiceId) {
		return this.getBoolean("autorenewable_" + localServiceId, false);
	}

	/**
	 * Listeners are registered on the shared prefs object, so they hear changes written through
	 * any instance of this file. Unregister with the same listener object.
	 */
	public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}
}
