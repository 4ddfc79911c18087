/*
 * Holds two notification UTM content codes and opens the private "notifications" SharedPreferences
 * file.
 */
package ng.jiji.app.config;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPrefs {

	public static final int JOBS_NOTIFICATION_UTM_CONTENT = 301;
	public static final int CHAT_NOTIFICATION_UTM_CONTENT = 40;

	public static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
	}

}
