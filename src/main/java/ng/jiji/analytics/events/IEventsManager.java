package ng.jiji.analytics.events;

/**
 * The events logger with its lifecycle: prepare() when the app comes to the foreground,
 * complete() when it leaves it; stored events are uploaded in between and on demand.
 */
public interface IEventsManager extends IEventsLogger {

    void prepare();

    void complete();

    void uploadAllPendingData();

    void setUserParams(String email, String firstName, String lastName, String phone, String gender);
}
