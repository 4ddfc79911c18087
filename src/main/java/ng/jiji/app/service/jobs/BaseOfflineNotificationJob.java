package ng.jiji.app.service.jobs;

import android.app.NotificationManager;
import android.content.Context;

/**
 * A scheduled job that builds a notification from data the app keeps or downloads itself, with no
 * push from the backend.
 */
public abstract class BaseOfflineNotificationJob extends BaseJob {

    /** Outcome of a job's download step. */
    public enum DownloadStatus {
        OK,
        NOT_ENOUGH_RESULTS,
        TOO_OFTEN_TIMEOUT,
        NO_INPUT_PARAMS,
        NO_INTERNET_CONNECTION
    }

    /** Outcome of a job's notification step. */
    public enum NotifyStatus {
        NOTIFIED,
        DISABLED,
        NO_NOTIFICATION,
        ERROR
    }

    public BaseOfflineNotificationJob(Context context) {
        super(context);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
