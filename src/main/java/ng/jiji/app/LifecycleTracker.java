/*
 * Reacts to the app moving between foreground and background. Going to background logs ClosedApp,
 * completes the events manager, pauses the session and schedules background jobs, and becoming
 * active reverses this. Both paths reach the scheduler and profile through the static
 * JijiApp.app(), so the application must already be set up.
 */
package ng.jiji.app;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.events.IEventsManager;
import ng.jiji.app.sessions.ISessionManager;
import ng.jiji.utils.lifecycle.ILifecycleCallbacks;

@Singleton
public class LifecycleTracker implements ILifecycleCallbacks {

    private IEventsManager eventsManager;
    private ISessionManager sessionManager;

    @Inject
    LifecycleTracker(IEventsManager eventsManager, ISessionManager sessionManager) {
        this.eventsManager = eventsManager;
        this.sessionManager = sessionManager;
    }

    @Override
    public void onApplicationEnterBackground() {
        eventsManager.log(Event.ClosedApp.INSTANCE);
        eventsManager.complete();
        sessionManager.onPause();
        JijiApp.app().getScheduler().scheduleBackgroundJobs();
    }

    @Override
    public void onApplicationBecomeActive() {
        // Background jobs are cancelled before anything else, undoing what
        // onApplicationEnterBackground scheduled.
        JijiApp.app().getScheduler().cancelBackgroundJobs();
        eventsManager.log(Event.OpenedApp.INSTANCE);
        sessionManager.onResume();
        eventsManager.prepare();
        JijiApp.app().getScheduler().scheduleProfileDependantJobs(JijiApp.app().getProfileManager().getProfile());
    }
}
