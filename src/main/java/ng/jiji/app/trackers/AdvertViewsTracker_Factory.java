package ng.jiji.app.trackers;

import dagger.internal.Factory;
import javax.inject.Provider;
import ng.jiji.analytics.events.IEventsLogger;
import ng.jiji.app.sessions.ISessionManager;

/**
 * Creates AdvertViewsTracker through its injected constructor (written by hand in dagger's generated form).
 * Argument order must match that constructor.
 */
public final class AdvertViewsTracker_Factory implements Factory<AdvertViewsTracker> {
  private final Provider<IEventsLogger> loggerProvider;

  private final Provider<ISessionManager> sessionManagerProvider;

  public AdvertViewsTracker_Factory(
      Provider<IEventsLogger> loggerProvider,
      Provider<ISessionManager> sessionManagerProvider) {
    this.loggerProvider = loggerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public AdvertViewsTracker get() {
    return newAdvertViewsTracker(
        loggerProvider.get(),
        sessionManagerProvider.get());
  }

  public static AdvertViewsTracker_Factory create(
      Provider<IEventsLogger> loggerProvider,
      Provider<ISessionManager> sessionManagerProvider) {
    return new AdvertViewsTracker_Factory(loggerProvider, sessionManagerProvider);
  }

  public static AdvertViewsTracker newAdvertViewsTracker(IEventsLogger logger, ISessionManager sessionManager) {
    return new AdvertViewsTracker(logger, sessionManager);
  }
}
