/*
 * Stand-in for firebase-jobdispatcher (not served): an Android JobService that hands each run
 * that JobScheduler starts to the dispatcher-style onStartJob.
 */
package com.firebase.jobdispatcher;

import android.os.PersistableBundle;

public abstract class JobService extends android.app.job.JobService {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL_RETRY = 1;
    public static final int RESULT_FAIL_NORETRY = 2;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(wrap(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(wrap(params));
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (job.platformParams != null) {
            jobFinished(job.platformParams, needsReschedule);
        }
    }

    private static JobParameters wrap(android.app.job.JobParameters params) {
        PersistableBundle extras = params.getExtras();
        return new JobParameters(extras.getString(GooglePlayDriver.EXTRA_TAG),
                GooglePlayDriver.fromPersistable(extras), params);
    }
}
