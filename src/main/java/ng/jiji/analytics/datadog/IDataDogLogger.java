package ng.jiji.analytics.datadog;

/**
 * Sends error reports to Datadog while logging is enabled (a remote feature flag turns it on).
 */
public interface IDataDogLogger {

    void enableLogging(boolean enabled);

    void log(DataDogLogLevel level, String message, Throwable throwable);
}
