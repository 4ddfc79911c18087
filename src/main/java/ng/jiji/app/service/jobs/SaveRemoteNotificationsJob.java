/*
 * Stores a batch of remote notifications, given at construction, in the local database through
 * DBHelper when the job runs.
 */
package ng.jiji.app.service.jobs;

import android.content.Context;

import java.util.List;

import ng.jiji.app.storage.dbs.DBHelper;
import ng.jiji.bl_entities.notification.RemoteNotification;

public class SaveRemoteNotificationsJob extends BaseJob {

    /**
     * The list is kept as passed in and is read only when run executes.
     */
    private List<RemoteNotification> notifications;

    public SaveRemoteNotificationsJob(Context context, List<RemoteNotification> notifications) {
        super(context);
        this.notifications = notifications;
    }

    @Override
    public void run() {
        DBHelper dbHelper = new DBHelper(appContext);
        dbHelper.addRemoteNotifications(notifications);
    }
}
