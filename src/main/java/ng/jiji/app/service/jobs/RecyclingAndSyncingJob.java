/*
 * Maintenance job. It optionally flushes pending analytics events and impression data. Then, at
 * most once per calendar day, it deletes cached files older than a threshold and old stored
 * notifications. The once-per-day gate is a date string in the push schedule preferences, written
 * on the first run of each day.
 */
package ng.jiji.app.service.jobs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiApp;
import ng.jiji.app.config.PushPrefs;
import ng.jiji.app.config.RemoteNotificationPrefs;
import ng.jiji.app.storage.NotificationCenter;
import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.images.FileCache;

/**
 * Задача на выполнение каких-то операций раз в день.
 */

public class RecyclingAndSyncingJob extends BaseJob {
    
    public static final String JOB_NAME = "ng.jiji.app.RECYCLING_JOB";
    private static final String PREF_LAST_DAILY_TASKS_DATE = "last_daily_tasks_date";
    
    /**
     * When true, cached files are kept 7 extra days.
     */
    private final boolean isAgentJob;
    private final boolean flushEvents;
    
    public RecyclingAndSyncingJob(Context context, boolean isAgentJob, boolean flushEvents) {
        super(context);
        this.isAgentJob = isAgentJob;
        this.flushEvents = flushEvents;
    }
    
    @Override
    public void run() {
        // нужно попереносить события из аналитики
        if (flushEvents) {
            JijiApp.app().getEventsManager().uploadAllPendingData();
            JijiApp.app().getImpressionsStorage().synchronizeAll(appContext, true);
        }
        
        if (shouldBeExecutedToday(appContext)) {
            try {
                // By default, files older than two days are deleted. With isAgentJob the cutoff
                // moves to nine days before now.
                long threshold = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
                if (isAgentJob)
                    threshold -= TimeUnit.DAYS.toMillis(7);
                long freedSpace = FileCache.deleteOld(appContext, threshold);
                // Freeing more than 1,000,000 bytes is recorded in Crashlytics as a non-fatal
                // report with the size in kilobytes. For example, 2,048,000 bytes is reported as
                // 2000Kb.
                if (freedSpace > 1_000_000) {
                    FirebaseCrashlytics.getInstance()
                            .recordException(
                                    new RuntimeException(
                                            "Cached files removed. Freed space: " +
                                                    freedSpace / 1024 + "Kb"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // удаляем старые уведомления
            try {
                NotificationCenter.deleteOld(appContext);
                // Runs only if deleteOld did not throw, since both calls share one try block.
                RemoteNotificationPrefs.setCacheState(appContext, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private boolean shouldBeExecutedToday(Context context) {
        SharedPreferences preferences = PushPrefs.schedule(context);
        
        String today = DateUtils.yyyymmdd();
        // The date is stored before the work runs, so a failed cleanup still counts the day as
        // done and waits until the next date. Any stored value that differs from today, including
        // none at all, triggers the run.
        if (!today.equals(preferences.getString(PREF_LAST_DAILY_TASKS_DATE, ""))) {
            preferences.edit()
                    .putString(PREF_LAST_DAILY_TASKS_DATE, today)
                    .apply();
            return true;
        }
        
        return false;
    }
    
}
