/*
 * Stores phone confirmation types under "<type>_confirm" keys and a resend-SMS flag in the
 * "phone_settings" prefs file.
 */
package ng.jiji.app.config;

import android.content.Context;

public class PhonePrefs extends BasePrefs {

	public PhonePrefs(Context context) {
		super(context, "phone_settings");
	}

	public String getPhoneAllowedConfirmTypes(String type, String defaultValue) {
		// A null type returns an empty string, not defaultValue, and the setter ignores it.
		if (type == null) return "";
		String key = type + "_confirm";
		return getString(key, defaultValue);
	}

	public void setPhoneAllowedConfirmTypes(String type, String value) {
		if (type == null) return;
		String key = type + "_confirm";
		edit().putString(key, value).apply();
	}

	public boolean canResendSMS(boolean defaultValue) {
		return getBoolean("can_resend_sms", defaultValue);
	}

	public void setCanResendSMS(boolean canResendSMS) {
		edit().putBoolean("can_resend_sms", canResendSMS).apply();
	}

}
