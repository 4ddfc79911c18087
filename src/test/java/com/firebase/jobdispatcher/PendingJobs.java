package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

/** Test-side view of what the dispatcher handed to Android's JobScheduler. */
public final class PendingJobs {

    private PendingJobs() {
    }

    /** The job scheduled under the tag, as its service would be told when JobScheduler starts it; null if none. */
    public static JobParameters pending(Context context, String tag) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo info = scheduler.getPendingJob(GooglePlayDriver.jobId(tag));
        return info == null ? null : new JobParameters(tag, GooglePlayDriver.fromPersistable(info.getExtras()), null);
    }

    /** A run of the tag with these extras, as a JobScheduler start would hand it over. */
    public static JobParameters of(String tag, android.os.Bundle extras) {
        return new JobParameters(tag, extras, null);
    }
}
