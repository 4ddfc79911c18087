package ng.jiji.analytics.datadog;

import com.datadog.android.log.Logger;

/**
 * Passes messages to the Datadog logger; nothing is sent until logging is enabled.
 */
public final class DataDogLogger implements IDataDogLogger {

    private final Logger logger;
    private volatile boolean enabled = false;

    public DataDogLogger(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void enableLogging(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void log(DataDogLogLevel level, String message, Throwable throwable) {
        if (enabled) {
            logger.log(level.getPriority(), message, throwable);
        }
    }
}
