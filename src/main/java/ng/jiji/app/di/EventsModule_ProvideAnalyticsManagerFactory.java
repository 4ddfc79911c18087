/*
 * Dagger factory for the IAnalyticsManager binding. get() pulls each dependency from its Provider
 * at call time and passes them through the static proxy to EventsModule.provideAnalyticsManager.
 * The factory keeps no instance of its own, so each get() call builds a new manager. create() is
 * only a static shorthand for the constructor, with the same four providers.
 */
package ng.jiji.app.di;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ng.jiji.analytics.IAnalyticsManager;
import ng.jiji.analytics.events.IEventsManager;
import ng.jiji.app.config.identity.IDeviceDataProvider;

public final class EventsModule_ProvideAnalyticsManagerFactory
    implements Factory<IAnalyticsManager> {
  private final Provider<Application> appProvider;

  private final Provider<IDeviceDataProvider> deviceIDProvider;

  private final Provider<IEventsManager> eventsLoggerProvider;

  private final Provider<AppsFlyerLib> afLoggerProvider;

  public EventsModule_ProvideAnalyticsManagerFactory(
      Provider<Application> appProvider,
      Provider<IDeviceDataProvider> deviceIDProvider,
      Provider<IEventsManager> eventsLoggerProvider,
      Provider<AppsFlyerLib> afLoggerProvider) {
    this.appProvider = appProvider;
    this.deviceIDProvider = deviceIDProvider;
    this.eventsLoggerProvider = eventsLoggerProvider;
    this.afLoggerProvider = afLoggerProvider;
  }

  @Override
  public IAnalyticsManager get() {
    // Providers are resolved in constructor order: application, device data, events manager,
    // AppsFlyer. An unscoped provider may build a fresh dependency on each call.
    return proxyProvideAnalyticsManager(appProvider.get(), deviceIDProvider.get(), eventsLoggerProvider.get(), afLoggerProvider.get());
  }

  public static EventsModule_ProvideAnalyticsManagerFactory create(
      Provider<Application> appProvider,
      Provider<IDeviceDataProvider> deviceIDProvider,
      Provider<IEventsManager> eventsLoggerProvider,
      Provider<AppsFlyerLib> afLoggerProvider) {
    return new EventsModule_ProvideAnalyticsManagerFactory(appProvider, deviceIDProvider, eventsLoggerProvider, afLoggerProvider);
  }

  public static IAnalyticsManager proxyProvideAnalyticsManager(Application app,
      IDeviceDataProvider deviceDataProvider, IEventsManager eventsManager, AppsFlyerLib appsFlyerLib) {
    // If the module method returns null, checkNotNull throws with the given message rather than
    // letting null into the object graph.
    return Preconditions.checkNotNull(EventsModule.provideAnalyticsManager(app, deviceDataProvider, eventsManager, appsFlyerLib), "Cannot return null from a non-@Nullable @Provides method");
  }
}
