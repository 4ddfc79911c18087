package ng.jiji.analytics.datadog;

import android.util.Log;

/**
 * Levels of the messages sent to Datadog, with their Android log priorities.
 */
public enum DataDogLogLevel {
    ERROR(Log.ERROR);

    private final int priority;

    DataDogLogLevel(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
