package ng.jiji.app.service.jobs;

import android.content.Intent;

import androidx.core.app.NotificationCompat;

/**
 * A job that ends by posting a notification that opens the given intent.
 */
public interface INotificationJob {

    void showNotification(NotificationCompat.Builder builder, Intent intent);

    /** The notification id; a later notification in the same slot replaces the earlier one. */
    int getNotificationSlot();
}
