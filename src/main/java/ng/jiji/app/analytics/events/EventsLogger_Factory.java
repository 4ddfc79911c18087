package ng.jiji.app.analytics.events;

import android.content.Context;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import dagger.internal.Factory;
import javax.inject.Provider;
import ng.jiji.app.api.Api;
import ng.jiji.app.config.ConfigProvider;
import ng.jiji.app.net.cookies.ICookieStore;
import ng.jiji.app.sessions.ISessionManager;
import ng.jiji.categories.providers.ICategoriesProvider;

/**
 * Creates EventsLogger through its injected constructor (written by hand in dagger's generated form).
 * Argument order must match that constructor.
 */
public final class EventsLogger_Factory implements Factory<EventsLogger> {
  private final Provider<Context> appContextProvider;

  private final Provider<ICookieStore> cookieStoreProvider;

  private final Provider<AppEventsLogger> fbLoggerProvider;

  private final Provider<AppsFlyerLib> afLoggerProvider;

  private final Provider<ICategoriesProvider> categoriesProviderProvider;

  private final Provider<ConfigProvider> configProviderProvider;

  private final Provider<Api> apiProvider;

  private final Provider<ISessionManager> sessionManagerProvider;

  public EventsLogger_Factory(
      Provider<Context> appContextProvider,
      Provider<ICookieStore> cookieStoreProvider,
      Provider<AppEventsLogger> fbLoggerProvider,
      Provider<AppsFlyerLib> afLoggerProvider,
      Provider<ICategoriesProvider> categoriesProviderProvider,
      Provider<ConfigProvider> configProviderProvider,
      Provider<Api> apiProvider,
      Provider<ISessionManager> sessionManagerProvider) {
    this.appContextProvider = appContextProvider;
    this.cookieStoreProvider = cookieStoreProvider;
    this.fbLoggerProvider = fbLoggerProvider;
    this.afLoggerProvider = afLoggerProvider;
    this.categoriesProviderProvider = categoriesProviderProvider;
    this.configProviderProvider = configProviderProvider;
    this.apiProvider = apiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public EventsLogger get() {
    return newEventsLogger(
        appContextProvider.get(),
        cookieStoreProvider.get(),
        fbLoggerProvider.get(),
        afLoggerProvider.get(),
        categoriesProviderProvider.get(),
        configProviderProvider.get(),
        apiProvider.get(),
        sessionManagerProvider.get());
  }

  public static EventsLogger_Factory create(
      Provider<Context> appContextProvider,
      Provider<ICookieStore> cookieStoreProvider,
      Provider<AppEventsLogger> fbLoggerProvider,
      Provider<AppsFlyerLib> afLoggerProvider,
      Provider<ICategoriesProvider> categoriesProviderProvider,
      Provider<ConfigProvider> configProviderProvider,
      Provider<Api> apiProvider,
      Provider<ISessionManager> sessionManagerProvider) {
    return new EventsLogger_Factory(appContextProvider, cookieStoreProvider, fbLoggerProvider, afLoggerProvider, categoriesProviderProvider, configProviderProvider, apiProvider, sessionManagerProvider);
  }

  public static EventsLogger newEventsLogger(Context appContext, ICookieStore cookieStore, AppEventsLogger fbLogger, AppsFlyerLib afLogger, ICategoriesProvider categoriesProvider, ConfigProvider configProvider, Api api, ISessionManager sessionManager) {
    return new EventsLogger(appContext, cookieStore, fbLogger, afLogger, categoriesProvider, configProvider, api, sessionManager);
  }
}
