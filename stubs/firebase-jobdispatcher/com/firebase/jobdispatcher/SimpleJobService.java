/*
 * Stand-in for firebase-jobdispatcher (not served): runs onRunJob off the main thread and reports
 * its result; RESULT_FAIL_RETRY asks JobScheduler for a retry.
 */
package com.firebase.jobdispatcher;

import android.os.AsyncTask;

public abstract class SimpleJobService extends JobService {

    public abstract int onRunJob(JobParameters job);

    @Override
    public boolean onStartJob(final JobParameters job) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            int result = onRunJob(job);
            jobFinished(job, result == RESULT_FAIL_RETRY);
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
