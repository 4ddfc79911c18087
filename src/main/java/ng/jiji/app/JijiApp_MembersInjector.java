/*
 * Fills the dependency fields of a JijiApp instance from twenty-four javax.inject providers that
 * are handed in once, through create or the constructor, and kept for the injector's whole life.
 * injectMembers walks them in a fixed order. Fifteen dependencies are obtained at once with
 * Provider.get(). The other nine are wrapped by DoubleCheck.lazy, so their objects are created on
 * the first Lazy.get() and then cached. Each assignment goes through a public static inject method
 * that writes one field directly, so the JijiApp fields it writes must be visible from this
 * package.
 */
package ng.jiji.app;

import android.app.Activity;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import ng.jiji.analytics.IAnalyticsManager;
import ng.jiji.analytics.datadog.IDataDogLogger;
import ng.jiji.analytics.events.IEventsManager;
import ng.jiji.analytics.impressions.IImpressionsStorage;
import ng.jiji.app.api.Api;
import ng.jiji.app.api.ApiCrm;
import ng.jiji.app.config.ConfigProvider;
import ng.jiji.app.config.HintsPrefs;
import ng.jiji.app.config.identity.IDeviceDataProvider;
import ng.jiji.app.managers.ProfileManager;
import ng.jiji.app.monetize.ISponsoredAdsManager;
import ng.jiji.app.net.cookies.ICookieStore;
import ng.jiji.app.service.alarms.IJobsScheduler;
import ng.jiji.app.sessions.ISessionManager;
import ng.jiji.app.storage.PremiumBadgesProvider;
import ng.jiji.app.storage.interfaces.IFavoritesCache;
import ng.jiji.app.trackers.IAdvertViewsTracker;
import ng.jiji.app.trackers.IScreenViewsTracker;
import ng.jiji.categories.providers.ICategoriesProvider;
import ng.jiji.networking.builder.IApiHttpService;
import ng.jiji.regions.providers.IRegionsProvider;
import ng.jiji.utils.lifecycle.ILifecycleCallbacks;
import ng.jiji.utils.lifecycle.LifecycleManager;

import org.json.JSONObject;

public final class JijiApp_MembersInjector implements MembersInjector<JijiApp> {
  /**
   * Each field keeps the provider itself rather than a produced object, so every injectMembers
   * call asks it again; whether that returns a shared object depends on how the provider is
   * scoped.
   */
  private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;

  private final Provider<LifecycleManager> lifecycleManagerProvider;

  private final Provider<ILifecycleCallbacks> lifecycleTrackerProvider;

  private final Provider<IImpressionsStorage> impressionsStorageProvider;

  private final Provider<IAnalyticsManager> analyticsManagerProvider;

  private final Provider<ISessionManager> sessionManagerProvider;

  private final Provider<IEventsManager> eventsManagerProvider;

  private final Provider<IDataDogLogger> dataDogLoggerProvider;

  private final Provider<IScreenViewsTracker> screenViewsTrackerProvider;

  private final Provider<IAdvertViewsTracker> viewsTrackerProvider;

  /**
   * Despite its name this field is the javax Provider that wraps ConfigProvider; its get() yields
   * the object stored in JijiApp.configProvider.
   */
  private final Provider<ConfigProvider> configProvider;

  private final Provider<IDeviceDataProvider> deviceIDProvider;

  private final Provider<ICookieStore> cookieStoreProvider;

  private final Provider<Api> apiProvider;

  private final Provider<ApiCrm> apiCrmProvider;

  private final Provider<IApiHttpService> apiServiceProvider;

  private final Provider<IJobsScheduler> schedulerProvider;

  /**
   * Like categoriesProvider below, this is a javax Provider of a provider type; injectMembers
   * wraps it in a Lazy instead of calling get().
   */
  private final Provider<IRegionsProvider> regionsProvider;

  private final Provider<ICategoriesProvider> categoriesProvider;

  private final Provider<PremiumBadgesProvider> premiumBadgesManagerProvider;

  private final Provider<ISponsoredAdsManager> sponsoredAdsManagerProvider;

  private final Provider<IFavoritesCache<JSONObject>> favoritesCacheProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<HintsPrefs> hintsPrefsProvider;

  /**
   * Stores the providers without null checks, so a null provider goes unnoticed here and only
   * fails once injectMembers reaches it.
   */
  public JijiApp_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<LifecycleManager> lifecycleManagerProvider,
      Provider<ILifecycleCallbacks> lifecycleTrackerProvider,
      Provider<IImpressionsStorage> impressionsStorageProvider,
      Provider<IAnalyticsManager> analyticsManagerProvider,
      Provider<ISessionManager> sessionManagerProvider,
      Provider<IEventsManager> eventsManagerProvider,
      Provider<IDataDogLogger> dataDogLoggerProvider,
      Provider<IScreenViewsTracker> screenViewsTrackerProvider,
      Provider<IAdvertViewsTracker> viewsTrackerProvider,
      Provider<ConfigProvider> configProvider,
      Provider<IDeviceDataProvider> deviceIDProvider,
      Provider<ICookieStore> cookieStoreProvider,
      Provider<Api> apiProvider,
      Provider<ApiCrm> apiCrmProvider,
      Provider<IApiHttpService> apiServiceProvider,
      Provider<IJobsScheduler> schedulerProvider,
      Provider<IRegionsProvider> regionsProvider,
      Provider<ICategoriesProvider> categoriesProvider,
      Provider<PremiumBadgesProvider> premiumBadgesManagerProvider,
      Provider<ISponsoredAdsManager> sponsoredAdsManagerProvider,
      Provider<IFavoritesCache<JSONObject>> favoritesCacheProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<HintsPrefs> hintsPrefsProvider) {
    // The providers are only kept, not called, so building the injector creates none of the
    // dependencies.
    this.activityInjectorProvider = activityInjectorProvider;
    this.lifecycleManagerProvider = lifecycleManagerProvider;
    this.lifecycleTrackerProvider = lifecycleTrackerProvider;
    this.impressionsStorageProvider = impressionsStorageProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.eventsManagerProvider = eventsManagerProvider;
    this.dataDogLoggerProvider = dataDogLoggerProvider;
    this.screenViewsTrackerProvider = screenViewsTrackerProvider;
    this.viewsTrackerProvider = viewsTrackerProvider;
    this.configProvider = configProvider;
    this.deviceIDProvider = deviceIDProvider;
    this.cookieStoreProvider = cookieStoreProvider;
    this.apiProvider = apiProvider;
    this.apiCrmProvider = apiCrmProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.schedulerProvider = schedulerProvider;
    this.regionsProvider = regionsProvider;
    this.categoriesProvider = categoriesProvider;
    this.premiumBadgesManagerProvider = premiumBadgesManagerProvider;
    this.sponsoredAdsManagerProvider = sponsoredAdsManagerProvider;
    this.favoritesCacheProvider = favoritesCacheProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.hintsPrefsProvider = hintsPrefsProvider;
  }

  /**
   * Static factory that returns the injector through the MembersInjector<JijiApp> interface,
   * passing all twenty-four providers to the constructor in the same order, one per field.
   */
  public static MembersInjector<JijiApp> create(
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<LifecycleManager> lifecycleManagerProvider,
      Provider<ILifecycleCallbacks> lifecycleTrackerProvider,
      Provider<IImpressionsStorage> impressionsStorageProvider,
      Provider<IAnalyticsManager> analyticsManagerProvider,
      Provider<ISessionManager> sessionManagerProvider,
      Provider<IEventsManager> eventsManagerProvider,
      Provider<IDataDogLogger> dataDogLoggerProvider,
      Provider<IScreenViewsTracker> screenViewsTrackerProvider,
      Provider<IAdvertViewsTracker> viewsTrackerProvider,
      Provider<ConfigProvider> configProvider,
      Provider<IDeviceDataProvider> deviceIDProvider,
      Provider<ICookieStore> cookieStoreProvider,
      Provider<Api> apiProvider,
      Provider<ApiCrm> apiCrmProvider,
      Provider<IApiHttpService> apiServiceProvider,
      Provider<IJobsScheduler> schedulerProvider,
      Provider<IRegionsProvider> regionsProvider,
      Provider<ICategoriesProvider> categoriesProvider,
      Provider<PremiumBadgesProvider> premiumBadgesManagerProvider,
      Provider<ISponsoredAdsManager> sponsoredAdsManagerProvider,
      Provider<IFavoritesCache<JSONObject>> favoritesCacheProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<HintsPrefs> hintsPrefsProvider) {
    return new JijiApp_MembersInjector(activityInjectorProvider, lifecycleManagerProvider, lifecycleTrackerProvider, impressionsStorageProvider, analyticsManagerProvider, sessionManagerProvider, eventsManagerProvider, dataDogLoggerProvider, screenViewsTrackerProvider, viewsTrackerProvider, configProvider, deviceIDProvider, cookieStoreProvider, apiProvider, apiCrmProvider, apiServiceProvider, schedulerProvider, regionsProvider, categoriesProvider, premiumBadgesManagerProvider, sponsoredAdsManagerProvider, favoritesCacheProvider, profileManagerProvider, hintsPrefsProvider);
  }

  /**
   * Makes one assignment per field, in declaration order. Eager entries call get() right here, so
   * their objects are built during injection. If one of those calls throws, the fields earlier in
   * the list are already set and the later ones keep their defaults. Lazy entries only wrap their
   * provider, so no object exists for them until JijiApp calls get() on the Lazy.
   */
  @Override
  public void injectMembers(JijiApp instance) {
    injectActivityInjector(instance, activityInjectorProvider.get());
    injectLifecycleManager(instance, lifecycleManagerProvider.get());
    injectLifecycleTracker(instance, lifecycleTrackerProvider.get());
    // DoubleCheck.lazy returns a Lazy that calls impressionsStorageProvider.get() on the first
    // Lazy.get(), under double-checked locking, and returns the cached object after that. The same
    // holds for the eight other lazy entries below.
    injectImpressionsStorage(instance, DoubleCheck.lazy(impressionsStorageProvider));
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectEventsManager(instance, eventsManagerProvider.get());
    injectDataDogLogger(instance, dataDogLoggerProvider.get());
    injectScreenViewsTracker(instance, DoubleCheck.lazy(screenViewsTrackerProvider));
    injectViewsTracker(instance, DoubleCheck.lazy(viewsTrackerProvider));
    injectConfigProvider(instance, configProvider.get());
    injectDeviceIDProvider(instance, deviceIDProvider.get());
    injectCookieStore(instance, cookieStoreProvider.get());
    injectApi(instance, apiProvider.get());
    // apiCrm is lazy while api on the line before is built eagerly, so an ApiCrm object exists
    // only once something reads it through the Lazy.
    injectApiCrm(instance, DoubleCheck.lazy(apiCrmProvider));
    injectApiService(instance, apiServiceProvider.get());
    injectScheduler(instance, schedulerProvider.get());
    injectRegionsProvider(instance, DoubleCheck.lazy(regionsProvider));
    injectCategoriesProvider(instance, DoubleCheck.lazy(categoriesProvider));
    injectPremiumBadgesManager(instance, DoubleCheck.lazy(premiumBadgesManagerProvider));
    injectSponsoredAdsManager(instance, DoubleCheck.lazy(sponsoredAdsManagerProvider));
    injectFavoritesCache(instance, favoritesCacheProvider.get());
    injectProfileManager(instance, profileManagerProvider.get());
    injectHintsPrefs(instance, DoubleCheck.lazy(hintsPrefsProvider));
  }

  /**
   * Public static setters like this one write a single field with no checks, so a null argument is
   * stored as is; callers can use them to set one field without running the whole injector.
   */
  public static void injectActivityInjector(JijiApp instance,
      DispatchingAndroidInjector<Activity> activityInjector) {
    instance.activityInjector = activityInjector;
  }

  public static void injectLifecycleManager(JijiApp instance, LifecycleManager lifecycleManager) {
    instance.lifecycleManager = lifecycleManager;
  }

  public static void injectLifecycleTracker(JijiApp instance,
      ILifecycleCallbacks lifecycleTracker) {
    instance.lifecycleTracker = lifecycleTracker;
  }

  /**
   * Takes the Lazy wrapper rather than the storage itself, so the JijiApp field has type
   * Lazy<IImpressionsStorage> and readers must call get() on it.
   */
  public static void injectImpressionsStorage(JijiApp instance,
      Lazy<IImpressionsStorage> impressionsStorage) {
    instance.impressionsStorage = impressionsStorage;
  }

  public static void injectAnalyticsManager(JijiApp instance,
      IAnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectSessionManager(JijiApp instance, ISessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectEventsManager(JijiApp instance, IEventsManager eventsManager) {
    instance.eventsManager = eventsManager;
  }

  public static void injectDataDogLogger(JijiApp instance, IDataDogLogger dataDogLogger) {
    instance.dataDogLogger = dataDogLogger;
  }

  public static void injectScreenViewsTracker(JijiApp instance,
      Lazy<IScreenViewsTracker> screenViewsTracker) {
    instance.screenViewsTracker = screenViewsTracker;
  }

  public static void injectViewsTracker(JijiApp instance,
      Lazy<IAdvertViewsTracker> viewsTracker) {
    instance.viewsTracker = viewsTracker;
  }

  /**
   * Stores the ConfigProvider object itself, not the javax Provider field of the same name on this
   * injector.
   */
  public static void injectConfigProvider(JijiApp instance, ConfigProvider configProvider) {
    instance.configProvider = configProvider;
  }

  public static void injectDeviceIDProvider(JijiApp instance,
      IDeviceDataProvider deviceIDProvider) {
    instance.deviceIDProvider = deviceIDProvider;
  }

  public static void injectCookieStore(JijiApp instance, ICookieStore cookieStore) {
    instance.cookieStore = cookieStore;
  }

  public static void injectApi(JijiApp instance, Api api) {
    instance.api = api;
  }

  public static void injectApiCrm(JijiApp instance, Lazy<ApiCrm> apiCrm) {
    instance.apiCrm = apiCrm;
  }

  public static void injectApiService(JijiApp instance, IApiHttpService apiService) {
    instance.apiService = apiService;
  }

  public static void injectScheduler(JijiApp instance, IJobsScheduler scheduler) {
    instance.scheduler = scheduler;
  }

  public static void injectRegionsProvider(JijiApp instance,
      Lazy<IRegionsProvider> regionsProvider) {
    instance.regionsProvider = regionsProvider;
  }

  public static void injectCategoriesProvider(JijiApp instance,
      Lazy<ICategoriesProvider> categoriesProvider) {
    instance.categoriesProvider = categoriesProvider;
  }

  /**
   * The parameter and field are named premiumBadgesManager, but they hold a Lazy of
   * PremiumBadgesProvider.
   */
  public static void injectPremiumBadgesManager(JijiApp instance,
      Lazy<PremiumBadgesProvider> premiumBadgesManager) {
    instance.premiumBadgesManager = premiumBadgesManager;
  }

  public static void injectSponsoredAdsManager(JijiApp instance,
      Lazy<ISponsoredAdsManager> sponsoredAdsManager) {
    instance.sponsoredAdsManager = sponsoredAdsManager;
  }

  public static void injectFavoritesCache(JijiApp instance,
      IFavoritesCache<JSONObject> favoritesCache) {
    instance.favoritesCache = favoritesCache;
  }

  public static void injectProfileManager(JijiApp instance, ProfileManager profileManager) {
    instance.profileManager = profileManager;
  }

  /**
   * As with the other Lazy setters, storing the wrapper here does not create HintsPrefs;
   * construction waits for the first get() on the field.
   */
  public static void injectHintsPrefs(JijiApp instance, Lazy<HintsPrefs> hintsPrefs) {
    instance.hintsPrefs = hintsPrefs;
  }
}
