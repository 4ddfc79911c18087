package ng.jiji.app.trackers;

import dagger.internal.Factory;
import javax.inject.Provider;
import ng.jiji.analytics.events.IEventsLogger;
import ng.jiji.app.sessions.ISessionManager;

/**
 * Creates ScreenViewsTracker through its injected constructor (written by hand in dagger's generated form).
 * Argument order must match that constructor.
 */
public final class ScreenViewsTracker_Factory implements Factory<ScreenViewsTracker> {
  private final Provider<IEventsLogger> loggerProvider;

  private final Provider<ISessionManager> sessionManagerProvider;

  public ScreenViewsTracker_Factory(
      Provider<IEventsLogger> loggerProvider,
      Provider<ISessionManager> sessionManagerProvider) {
    this.loggerProvider = loggerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public ScreenViewsTracker get() {
    return newScreenViewsTracker(
        loggerProvider.get(),
        sessionManagerProvider.get());
  }

  public static ScreenViewsTracker_Factory create(
      Provider<IEventsLogger> loggerProvider,
      Provider<ISessionManager> sessionManagerProvider) {
    return new ScreenViewsTracker_Factory(loggerProvider, sessionManagerProvider);
  }

  public static ScreenViewsTracker newScreenViewsTracker(IEventsLogger logger, ISessionManager sessionManager) {
    return new ScreenViewsTracker(logger, sessionManager);
  }
}
