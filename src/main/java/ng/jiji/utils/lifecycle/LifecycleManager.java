package ng.jiji.utils.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the application's state from its activities' callbacks (register it with
 * Application.registerActivityLifecycleCallbacks) and tells its observers when the application
 * comes to the foreground or goes to the background. Activity callbacks run on the main thread.
 */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {

    private final List<ILifecycleCallbacks> observers = new CopyOnWriteArrayList<>();
    private int startedActivities = 0;
    private AppState state = AppState.NOT_RUNNING;

    public void addObserver(ILifecycleCallbacks observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public AppState getState() {
        return state;
    }

    public void onApplicationCreated() {
        if (state == AppState.NOT_RUNNING) {
            state = startedActivities > 0 ? AppState.FOREGROUND : AppState.BACKGROUND;
        }
    }

    public void onApplicationTerminate() {
        state = AppState.NOT_RUNNING;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            state = AppState.FOREGROUND;
            for (ILifecycleCallbacks observer : observers) {
                observer.onApplicationBecomeActive();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities == 0) return;
        startedActivities--;
        if (startedActivities == 0) {
            state = AppState.BACKGROUND;
            for (ILifecycleCallbacks observer : observers) {
                observer.onApplicationEnterBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
