/*
 * Stand-in for firebase-jobdispatcher (not served): the driver turns a Job into a JobInfo for
 * Android's JobScheduler; the job's service (a JobService below) runs it.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

public final class GooglePlayDriver {

    /** The job's tag travels in the JobInfo's extras under this key. */
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.tag";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One JobScheduler id per tag, so scheduling a tag again replaces its job. */
    static int jobId(String tag) {
        return tag.hashCode();
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    int schedule(Job job) {
        JobScheduler scheduler = scheduler();
        int id = jobId(job.getTag());
        if (!job.shouldReplaceCurrent() && scheduler.getPendingJob(id) != null) {
            return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
        }
        JobInfo.Builder info = new JobInfo.Builder(id, new ComponentName(context, job.getService()))
                .setExtras(toPersistable(job.getTag(), job.getExtras()))
                .setPersisted(job.getLifetime() == Lifetime.FOREVER);
        Trigger.ExecutionWindowTrigger window = job.getTrigger();
        if (job.isRecurring()) {
            info.setPeriodic(window.getWindowEnd() * 1000L);
        } else {
            info.setMinimumLatency(window.getWindowStart() * 1000L)
                    .setOverrideDeadline(window.getWindowEnd() * 1000L);
            RetryStrategy retry = job.getRetryStrategy();
            if (retry != null) {
                info.setBackoffCriteria(retry.getInitialBackoff() * 1000L, retry.getPolicy() == RetryStrategy.RETRY_POLICY_LINEAR
                        ? JobInfo.BACKOFF_POLICY_LINEAR : JobInfo.BACKOFF_POLICY_EXPONENTIAL);
            }
        }
        for (int constraint : job.getConstraints()) {
            if (constraint == Constraint.ON_ANY_NETWORK) {
                info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            }
        }
        return scheduler.schedule(info.build()) == JobScheduler.RESULT_SUCCESS
                ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS
                : FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
    }

    int cancel(String tag) {
        scheduler().cancel(jobId(tag));
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    private static PersistableBundle toPersistable(String tag, Bundle extras) {
        PersistableBundle out = new PersistableBundle();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    out.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    out.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    out.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    out.putDouble(key, (Double) value);
                } else if (value instanceof Boolean) {
                    out.putBoolean(key, (Boolean) value);
                }
            }
        }
        out.putString(EXTRA_TAG, tag);
        return out;
    }

    static Bundle fromPersistable(PersistableBundle extras) {
        Bundle out = new Bundle();
        for (String key : extras.keySet()) {
            if (EXTRA_TAG.equals(key)) {
                continue;
            }
            Object value = extras.get(key);
            if (value instanceof String) {
                out.putString(key, (String) value);
            } else if (value instanceof Integer) {
                out.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                out.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                out.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                out.putBoolean(key, (Boolean) value);
            }
        }
        return out;
    }
}
