/*
 * Static helpers for in-app notifications. Most methods open a DBHelper, make one call to store,
 * update, page, remove or prune notification rows, then close it. The user's push settings are
 * checked by mapping each Notification.Type to a settings slug. A new notification is saved before
 * that check, so disabled pushes are still recorded. In-memory static counters track job-ad
 * visits, and after a second visit in a short window they write a follow-up time to default shared
 * preferences.
 */
package ng.jiji.app.storage;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ng.jiji.app.analytics.events.UserEvents;
import ng.jiji.app.config.NotificationSettings;
import ng.jiji.app.pages.settings.toggle_notifications.NotificationType;
import ng.jiji.app.storage.dbs.DBHelper;
import ng.jiji.bl_entities.notification.Notification;
import ng.jiji.bl_entities.notification.RemoteNotification;

public class NotificationCenter {

	/**
	 * Page size for the paged notification queries. Page n starts at offset n * 24.
	 */
	public static final int PAGE_SIZE = 24;
	public static final int PUSH_NOTIFICATION_SLOT_REMARKETING = 119;
	public static final int PUSH_NOTIFICATION_SLOT_DYNAMIC_LIST = 128;
	public static final int PUSH_NOTIFICATION_SLOT_OPEN_LINK = 129;
	public static final int PUSH_NOTIFICATION_SLOT_REPLY_VACANCY = 47;
	public static final int PUSH_NOTIFICATION_SLOT_RENEW = 15;

	/**
	 * Both counters are static and in memory only, so they reset when the process ends. They are
	 * not guarded for concurrent callers.
	 */
	private static int jobAdVisitCount = 0;
	private static long jobAdVisitTime = 0;

	public static void jobVisited(Context context) {
		long now = System.currentTimeMillis();
		// The 12-hour window slides, because each visit inside it resets jobAdVisitTime. Example:
		// a visit at 0h gives count 1, and a visit at 3h gives count 2 and stores now plus 24h,
		// which is 27h. A third visit at 5h gives count 3 and writes nothing.
		if (jobAdVisitTime != 0 && now<=jobAdVisitTime+12*60*60*1000) {
			jobAdVisitTime = now;
			jobAdVisitCount ++;
			if (jobAdVisitCount==2) {
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putLong(PREF_NOTIFY_CANDIDATE_TIME, now+24*60*60*1000)
						.apply();
			}
		} else {
			// The first visit, or one more than 12 hours after the last, restarts the count at 1.
			jobAdVisitTime = now;
			jobAdVisitCount = 1;
		}
	}

	private static final String PREF_NOTIFY_CANDIDATE_TIME = "notify_candidate_time";

	public static boolean isNotificationEnabled(Context context, Notification.Type type) {
		String key = notificationKeyByType(type);
		// Types with no settings slug, and a null type, are treated as enabled.
		if (key == null) return true;
		return new NotificationSettings(context).getPushNotificationEnabled(key);
	}

	private static String notificationKeyByType(Notification.Type type) {
		if (type == null) {
			return null;
		}
		// Types not listed here fall through to null, so they are always allowed by
		// isNotificationEnabled.
		switch (type) {
			case CHAT: return NotificationType.MESSAGES.getSlug();
			case NEW_AD_FOLLOWER:
			case MY_ADS: return NotificationType.MY_ADS.getSlug();
			case DYNAMIC:
			case JOB_CV: return NotificationType.JOBS.getSlug();
			case INFORMATION:
			case RECOMMENDED_ADS: return NotificationType.RECOMMENDATIONS.getSlug();
			case DAILY_MASS_PUSH: return NotificationType.DISCOUNTS.getSlug();
			case BOOST:
			case TOP: return NotificationType.PREMIUM_SERVICES.getSlug();
		}
		return null;
	}

	public static int addNotificationToDB(Context context, Notification notification) {
		int idDb;
		DBHelper db = new DBHelper(context);
		// Also writes the returned row id into notification.dbId, so the caller's object carries
		// it afterwards.
		idDb = notification.dbId = db.addNotification(notification.getType(), notification);
		db.close();
		return idDb;
	}

	public static void onOpened(Context context, int id) {
		DBHelper db = new DBHelper(context);
		db.notificationOpened(id);
		db.close();
	}

	public static void updateNotification(Context context, Notification notification) {
		DBHelper db = new DBHelper(context);
		db.updateNotification(notification);
		db.close();
	}

	public static List<Notification> notifications(Context context, int page) {
		DBHelper db = new DBHelper(context);
		// Converts the page index to an offset, for example page 2 reads 24 rows from offset 48.
		ArrayList<Notification> notifications = db.getNotifications(page * PAGE_SIZE, PAGE_SIZE);
		db.close();
		return notifications;
	}

	public static void remove(Context context, int dbId) {
		DBHelper db = new DBHelper(context);
		db.removeNotification(dbId);
		db.close();
	}

	public static void deleteOld(Context context) {
		DBHelper db = new DBHelper(context);
		db.removeOld();
		db.close();
	}

	public static void cancelAll(Context context) {
		try {
			// Any failure while getting the service or cancelling is caught and only printed.
			NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Notification createNotificationIfEnabledByUser(Context context, Map<String, String> data, Notification.Type type) {
		final Notification notification = new Notification(data, type);

		// The row is stored before the settings check, so notifications the user disabled still
		// appear in the database.
		addNotificationToDB(context, notification);
		if (!isNotificationEnabled(context, notification.type)) {
			try {
				// Tracking errors are swallowed so that they cannot stop the null return.
				UserEvents.trackEvent("push_disabled", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		return notification;
	}

	public static List<RemoteNotification> remoteNotifications(Context context, int page) {
		DBHelper db = new DBHelper(context);
		List<RemoteNotification> remoteNotifications = db.getRemoteNotifications(page * PAGE_SIZE, PAGE_SIZE);
		db.close();
		return remoteNotifications;
	}

	public static boolean clearRemoteNotifications(Context context) {
		boolean wasRemoved = false;
		DBHelper db = new DBHelper(context);
		// Returns whatever resetRemoteNotifications reports. The initial false is always
		// overwritten.
		wasRemoved = db.resetRemoteNotifications();
		db.close();
		return wasRemoved;
	}
}
