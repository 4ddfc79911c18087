/*
 * Stand-in for firebase-jobdispatcher (not served): what a running job is told.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class JobParameters {

    private final String tag;
    private final Bundle extras;
    final android.app.job.JobParameters platformParams;

    JobParameters(String tag, Bundle extras, android.app.job.JobParameters platformParams) {
        this.tag = tag;
        this.extras = extras;
        this.platformParams = platformParams;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
