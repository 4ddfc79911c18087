package ng.jiji.networking.base;

/**
 * Collects the outcome of network loads: successes with their time, HTTP error codes and thrown
 * failures.
 */
public interface INetworkStatusLogger {

    void logError(String request, int code);

    void logSuccess(String tag, long requestTime);

    void logThrowable(String tag, Throwable reason);
}
