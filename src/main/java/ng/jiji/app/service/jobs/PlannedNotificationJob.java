/*
 * Shows a backend notification of a given push type at a scheduled moment. scheduleNotification
 * registers a job named after the type with the app scheduler. When that job runs, run asks
 * BackendNotificationPlanningJob for the notification of that type, under its once-per-day rule.
 * It then passes the notification as a map to the FCM display path.
 */
package ng.jiji.app.service.jobs;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiApp;
import ng.jiji.app.fcm.FcmListenerService;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * Отправка планового бекенд-уведомления.
 */

public class PlannedNotificationJob extends BaseJob {
    
    public final static String JOB_NAME = "ng.jiji.app.SCHEDULED_NOTIFICATION";
    
    private int pushType;
    
    public PlannedNotificationJob(Context context, int pushType) {
        super(context);
        this.pushType = pushType;
    }
    
    @Override
    public void run() {
        JSONObject toShow = BackendNotificationPlanningJob.getNotificationOfTypeOncePerDay(appContext, pushType);
        // Null means nothing is due for this type, so nothing is shown.
        if (toShow == null)
            return;
        FcmListenerService.showNotificationForExtras(appContext, JSON.jsonToMap(toShow));
    }
    
    public final static class Extras {
        public final static String PUSH_TYPE = "push_type";
    }
    
    static void scheduleNotification(int pushType, long sendOnTime) {
        Bundle extras = new Bundle();
        extras.putInt(Extras.PUSH_TYPE, pushType);
        // Adding the push type to the job name gives each type its own job; type 3 becomes
        // "ng.jiji.app.SCHEDULED_NOTIFICATION3". The last argument is 60 minutes in milliseconds.
        JijiApp.app().getScheduler().scheduleJob(JOB_NAME + pushType, extras, sendOnTime, TimeUnit.MINUTES.toMillis(60));
    }
    
}
