package ng.jiji.analytics.events;

/**
 * Takes the app's analytics events; logging never blocks the caller.
 */
public interface IEventsLogger {

    void log(Event event);
}
