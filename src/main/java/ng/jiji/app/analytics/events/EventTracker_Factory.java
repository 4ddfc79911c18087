package ng.jiji.app.analytics.events;

import android.content.Context;
import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;
import ng.jiji.analytics.events.uploaders.IUserDefaultsProvider;
import ng.jiji.app.api.Api;
import ng.jiji.app.config.identity.IDeviceIDProvider;
import ng.jiji.app.sessions.ISessionManager;

/**
 * Creates EventTracker through its injected constructor (written by hand in dagger's generated form).
 * Argument order must match that constructor.
 */
public final class EventTracker_Factory implements Factory<EventTracker> {
  private final Provider<Context> contextProvider;

  private final Provider<ISessionManager> sessionManagerProvider;

  private final Provider<IDeviceIDProvider> deviceProviderProvider;

  private final Provider<EventsLogger> eventsLoggerProvider;

  private final Provider<Api> apiProvider;

  private final Provider<IUserDefaultsProvider> userDefaultsProviderProvider;

  public EventTracker_Factory(
      Provider<Context> contextProvider,
      Provider<ISessionManager> sessionManagerProvider,
      Provider<IDeviceIDProvider> deviceProviderProvider,
      Provider<EventsLogger> eventsLoggerProvider,
      Provider<Api> apiProvider,
      Provider<IUserDefaultsProvider> userDefaultsProviderProvider) {
    this.contextProvider = contextProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.deviceProviderProvider = deviceProviderProvider;
    this.eventsLoggerProvider = eventsLoggerProvider;
    this.apiProvider = apiProvider;
    this.userDefaultsProviderProvider = userDefaultsProviderProvider;
  }

  @Override
  public EventTracker get() {
    return newEventTracker(
        contextProvider.get(),
        sessionManagerProvider.get(),
        deviceProviderProvider.get(),
        DoubleCheck.lazy(eventsLoggerProvider),
        apiProvider.get(),
        userDefaultsProviderProvider.get());
  }

  public static EventTracker_Factory create(
      Provider<Context> contextProvider,
      Provider<ISessionManager> sessionManagerProvider,
      Provider<IDeviceIDProvider> deviceProviderProvider,
      Provider<EventsLogger> eventsLoggerProvider,
      Provider<Api> apiProvider,
      Provider<IUserDefaultsProvider> userDefaultsProviderProvider) {
    return new EventTracker_Factory(contextProvider, sessionManagerProvider, deviceProviderProvider, eventsLoggerProvider, apiProvider, userDefaultsProviderProvider);
  }

  public static EventTracker newEventTracker(Context context, ISessionManager sessionManager, IDeviceIDProvider deviceProvider, Lazy<EventsLogger> eventsLogger, Api api, IUserDefaultsProvider userDefaultsProvider) {
    return new EventTracker(context, sessionManager, deviceProvider, eventsLogger, api, userDefaultsProvider);
  }
}
