/*
 * Runs a small state machine, stored in notification preferences, that reminds a user to finish an
 * ad they started posting. onBegunAdAvailabilityChanged moves the state between "no begun ad" and
 * "has begun ad" as editing starts or the ad is posted. handleUserSessionFinishing schedules this
 * job about 15 minutes later. Each run of run() advances the state one step: it shows a first
 * reminder, schedules a second run 24 hours later, and then shows a second reminder. Both the
 * state ordinal and the time of its last change are written together in setState, and later runs
 * read them back.
 */
package ng.jiji.app.service.jobs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.analytics.events.UserEvents;
import ng.jiji.app.config.NotificationPrefs;
import ng.jiji.app.fcm.NotificationChannels;
import ng.jiji.app.fcm.NotificationUtils;
import ng.jiji.utils.dates.DateUtils;

public class FinishPostAdNotificationJob extends BaseOfflineNotificationJob {
	public static final String JOB_NAME = "ng.jiji.app.FINISH_POSTING_AD_ALARM";
	public static final String TAG = "Notification_finish_ad";

	/**
	 * Ordinals are what get persisted, so reordering or inserting constants changes how already
	 * stored values are read.
	 */
	private enum State {
		NO_BEGUN_AD,
		HAS_BEGUN_AD,
		FIRST_NOTIFICATION_SHOWN,
		SECOND_NOTIFICATION_SHOWN
	}

	private static final int UTM_CONTENT = 101;
	private static final String PREF_STATUS = "post_ad_notification_status";
	private static final String PREF_STATUS_MODIFICATION_TIME = "post_ad_notification_status_modtime";

	/**
	 * The first run only acts if at least half of this timeout, 7.5 minutes, has passed since the
	 * last state change.
	 */
	private static final long FIRST_NOTIFICATION_TIMEOUT = TimeUnit.MINUTES.toMillis(15);
	private static final long SECOND_NOTIFICATION_TIMEOUT = TimeUnit.HOURS.toMillis(24);
	private static final int PUSH_NOTIFICATION_SLOT = 20;

	public FinishPostAdNotificationJob(Context appContext) {
		super(appContext);
	}

	/**
	 * An out-of-range stored ordinal makes the array index throw, and any failure falls back to
	 * NO_BEGUN_AD, so a corrupt value disables reminders instead of crashing.
	 */
	private static State getState(Context context) {
		try {
			return State.values()[
					NotificationPrefs.prefs(context).getInt(PREF_STATUS, State.NO_BEGUN_AD.ordinal())];
		} catch (Exception e) {
			return State.NO_BEGUN_AD;
		}
	}

	private static long getStateModificationTime(Context context) {
		try {
			return NotificationPrefs.prefs(context).getLong(PREF_STATUS_MODIFICATION_TIME, 0);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Writes the state and the current time in one edit, so the modification time always matches
	 * the latest setState call, including calls that rewrite the same state.
	 */
	private static void setState(Context context, State state) {
		NotificationPrefs.prefs(context)
				.edit()
				.putInt(PREF_STATUS, state.ordinal())
				.putLong(PREF_STATUS_MODIFICATION_TIME, System.currentTimeMillis())
				.apply();
	}

	/**
	 * Re-setting HAS_BEGUN_AD only refreshes the modification time, which restarts the 7.5-minute
	 * guard in run() from the end of this session.
	 */
	public static void handleUserSessionFinishing(Context context) {
		if (getState(context) == State.HAS_BEGUN_AD) {
			// schedule notification only if begun ad exist
			setState(context, State.HAS_BEGUN_AD);
			JijiApp.app().getScheduler().scheduleJob(
					JOB_NAME,
					new Bundle(),
					System.currentTimeMillis() + FIRST_NOTIFICATION_TIMEOUT,
					TimeUnit.MINUTES.toMillis(20));
		}
	}

	@Override
	public void run() {
		// pseudo-state machine implementation
		State currentState = getState(appContext);
		switch (currentState) {
            case NO_BEGUN_AD:
                // notification not needed
                return;
            case HAS_BEGUN_AD: {
                // first notification, if after first alarm run
                // one shot alarm time is not less than notification timeout
                long modificationTime = getStateModificationTime(appContext);
                long now = System.currentTimeMillis();
                // Example: state set at 10:00 and job run at 10:05 gives 5 min < 7.5 min, so
                // nothing is shown and the state stays HAS_BEGUN_AD.
                if (now < modificationTime + FIRST_NOTIFICATION_TIMEOUT / 2) {
                    return;
                }
                trackEvent("push_notify");
                // The state is advanced and the follow-up scheduled before showing, so a failure
                // inside showNotification (its calls are mostly caught) does not repeat the first
                // reminder.
                setState(appContext, State.FIRST_NOTIFICATION_SHOWN);
                JijiApp.app().getScheduler().scheduleJob(
                        JOB_NAME,
                        new Bundle(),
                        System.currentTimeMillis() + SECOND_NOTIFICATION_TIMEOUT,
                        TimeUnit.HOURS.toMillis(2));
                showNotification(appContext, State.FIRST_NOTIFICATION_SHOWN);
                break;
            }
            // After this step the state is SECOND_NOTIFICATION_SHOWN, which has no case, so later
            // runs do nothing until onBegunAdAvailabilityChanged resets the state.
            case FIRST_NOTIFICATION_SHOWN:
                   // here will be in second run
                trackEvent("push_notify");
                setState(appContext, State.SECOND_NOTIFICATION_SHOWN);
                showNotification(appContext, State.SECOND_NOTIFICATION_SHOWN);
                break;
        }
    }

	private static void showNotification(Context context, State status) {
        String title = "Didn't you change your mind about getting rich?";
        String text = "Finish posting your ad!";

        // Both reminders share the text and differ only in title.
        if (status == State.FIRST_NOTIFICATION_SHOWN) {
            title = "Would you like to get rich?";
        }

        Intent intent = new Intent(context, JijiActivity.class);
        intent.setAction(TAG);
        intent.putExtra("link", "jiji://content/add-free-ad");
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1020 with FLAG_UPDATE_CURRENT means a newer reminder overwrites the extras
        // of a still-pending intent, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pIntent = PendingIntent.getActivity(context,
                1020, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder nb = NotificationChannels
                .createNotificationBuilder(context, NotificationChannels.Channel.DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(NotificationUtils.getNotificationDrawableIdSafe(context))
                .setContentIntent(pIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // Default sound, vibration and lights are added only during daytime, and at other times
        // the reminder appears silently.
        if (DateUtils.isDayTime()) {
            nb.setDefaults(NotificationCompat.DEFAULT_ALL);
        }

        // Each bitmap is optional, and a decode failure or null result just leaves that icon or
        // style off the notification.
        try {
            Bitmap bmpLarge = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_push);
            if (bmpLarge != null) {
                nb.setLargeIcon(bmpLarge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Bitmap bigIcon =
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.push_finish_ad);
            if (bigIcon != null) {
                nb.setStyle(new NotificationCompat.BigPictureStyle()
                        .setBigContentTitle(title)
                        .setSummaryText(text)
                        .bigPicture(bigIcon));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The fixed slot 20 makes the second reminder replace the first if that one is still
            // shown.
            getNotificationManager(context).notify(PUSH_NOTIFICATION_SLOT, nb.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // call it to change begun ad state: call it with true when ad begins editing;
    // call it with false when ad posts
    public static void onBegunAdAvailabilityChanged(Context context, boolean hasBegunAd) {

        State oldState = getState(context);

        // true only starts the sequence from NO_BEGUN_AD, so repeated calls while editing don't
        // restart it, while false resets it from any state.
        if (hasBegunAd) {
            if (oldState == State.NO_BEGUN_AD) {
                setState(context, State.HAS_BEGUN_AD);
            }
        } else {
            if (oldState != State.NO_BEGUN_AD) {
                setState(context, State.NO_BEGUN_AD);
            }
        }
    }

    public static void trackEvent(String event) {
        UserEvents.trackOfflineNotification(String.valueOf(UTM_CONTENT), event);
    }
}
