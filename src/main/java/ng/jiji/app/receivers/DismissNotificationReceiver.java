/*
 * Records a "push_dismiss" user event each time its broadcast arrives, without reading the intent.
 */
package ng.jiji.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ng.jiji.app.analytics.events.UserEvents;

public class DismissNotificationReceiver extends BroadcastReceiver {

	public DismissNotificationReceiver() {}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A tracking failure is printed and swallowed, so onReceive never throws.
		try {
			UserEvents.trackEvent("push_dismiss", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
