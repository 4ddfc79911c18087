package ng.jiji.app.service.jobs;

import android.content.Context;

/**
 * A unit of background work, run on a worker thread (the service's executor, a new thread, or
 * the caller's thread as a fallback).
 */
public abstract class BaseJob implements Runnable {

    protected final Context appContext;

    public BaseJob(Context context) {
        this.appContext = context;
    }

    @Override
    public abstract void run();
}
