package ng.jiji.app.trackers;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.events.IEventsLogger;
import ng.jiji.app.sessions.ISessionManager;

/**
 * Base of the trackers: passes events to the events logger and lets a tracker drop its
 * per-session state when a new session starts.
 */
public abstract class Tracker {

    private final IEventsLogger logger;

    protected Tracker(IEventsLogger logger, ISessionManager sessionManager) {
        this.logger = logger;
        sessionManager.addObserver((ISessionManager.Observer) (manager, sessionId) -> onNewSession());
    }

    protected void onNewSession() {}

    protected void trackEvent(Event event) {
        logger.log(event);
    }
}
