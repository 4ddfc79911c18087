/*
 * Builds and wires the app's object graph. The Builder takes the Application, and build() creates
 * the component, whose initialize() sets up a Provider for each app-wide service; most are wrapped
 * in DoubleCheck, so each object is created on its first get() and reused after that.
 * inject(JijiApp) fills the app's fields, including an activity dispatcher whose only entry
 * returns a JijiActivitySubcomponentBuilder. That activity subcomponent injects a presenter, a
 * router and a fragment dispatcher, and the fragment dispatcher maps five page classes to page
 * subcomponents. Each page injection builds new presenters, models, gateways and caches, but they
 * all draw on the parent's shared providers, such as apiServiceProvider and listingIdProvider.
 */
package ng.jiji.app.di;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.google.common.collect.ImmutableMap;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import ng.jiji.analytics.IAnalyticsManager;
import ng.jiji.analytics.datadog.IDataDogLogger;
import ng.jiji.analytics.di.AnalyticsModule;
import ng.jiji.analytics.di.AnalyticsModule_ProvideDataDogLoggerFactory;
import ng.jiji.analytics.impressions.ListingCTRTracker;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiActivity_MembersInjector;
import ng.jiji.app.JijiApp;
import ng.jiji.app.JijiApp_MembersInjector;
import ng.jiji.app.LifecycleTracker;
import ng.jiji.app.LifecycleTracker_Factory;
import ng.jiji.app.analytics.events.EventTracker;
import ng.jiji.app.analytics.events.EventTracker_Factory;
import ng.jiji.app.analytics.events.EventsLogger;
import ng.jiji.app.analytics.events.EventsLogger_Factory;
import ng.jiji.app.analytics.impressions.ImpressionsStorage;
import ng.jiji.app.analytics.impressions.ImpressionsStorage_Factory;
import ng.jiji.app.analytics.listings.ListingIdProvider;
import ng.jiji.app.analytics.listings.ListingIdProvider_Factory;
import ng.jiji.app.api.Api;
import ng.jiji.app.api.ApiCrm;
import ng.jiji.app.api.ApiCrm_Factory;
import ng.jiji.app.api.Api_Factory;
import ng.jiji.app.config.ConfigProvider;
import ng.jiji.app.config.ConfigProvider_Factory;
import ng.jiji.app.config.HintsPrefs;
import ng.jiji.app.config.HintsPrefs_Factory;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.config.Prefs_Factory;
import ng.jiji.app.config.identity.DeviceInfoPrefs;
import ng.jiji.app.config.identity.DeviceInfoPrefs_Factory;
import ng.jiji.app.managers.ProfileManager;
import ng.jiji.app.managers.ProfileManager_Factory;
import ng.jiji.app.monetize.ISponsoredAdsManager;
import ng.jiji.app.navigation.RouterGateway_Factory;
import ng.jiji.app.navigation.RouterImpl;
import ng.jiji.app.navigation.RouterImpl_Factory;
import ng.jiji.app.navigation.RouterImpl_MembersInjector;
import ng.jiji.app.net.ApiService;
import ng.jiji.app.net.ApiService_Factory;
import ng.jiji.app.net.UrlPreprocessor;
import ng.jiji.app.net.UrlPreprocessor_Factory;
import ng.jiji.app.net.cookies.PrefsCookieStore;
import ng.jiji.app.net.cookies.PrefsCookieStore_Factory;
import ng.jiji.app.pages.profile_new.leads.LeadsCache;
import ng.jiji.app.pages.profile_new.leads.LeadsGateway;
import ng.jiji.app.pages.profile_new.leads.LeadsModel;
import ng.jiji.app.pages.profile_new.leads.LeadsPage;
import ng.jiji.app.pages.profile_new.leads.LeadsPage_MembersInjector;
import ng.jiji.app.pages.profile_new.leads.LeadsPresenter;
import ng.jiji.app.pages.profile_new.leads_advert.AdvertLeadsPage;
import ng.jiji.app.pages.profile_new.leads_advert.AdvertLeadsPage_MembersInjector;
import ng.jiji.app.pages.profile_new.leads_advert.AdvertLeadsPresenter;
import ng.jiji.app.pages.profile_new.leads_handling.LeadsHandlingPage;
import ng.jiji.app.pages.profile_new.leads_handling.LeadsHandlingPage_MembersInjector;
import ng.jiji.app.pages.profile_new.leads_handling.LeadsHandlingPresenter;
import ng.jiji.app.pages.recently_viewed.RecentlyViewedAdsModel;
import ng.jiji.app.pages.recently_viewed.RecentlyViewedAdsPage;
import ng.jiji.app.pages.recently_viewed.RecentlyViewedAdsPage_MembersInjector;
import ng.jiji.app.pages.recently_viewed.RecentlyViewedAdsPresenter;
import ng.jiji.app.pages.search_history.SearchHistoryPageNew;
import ng.jiji.app.pages.search_history.SearchHistoryPageNew_MembersInjector;
import ng.jiji.app.pages.search_history.SearchHistoryPresenter;
import ng.jiji.app.pages.search_history.SearchHistoryPresenter_Factory;
import ng.jiji.app.service.alarms.JobsManager;
import ng.jiji.app.service.alarms.JobsManager_Factory;
import ng.jiji.app.sessions.SessionManager;
import ng.jiji.app.sessions.SessionManager_Factory;
import ng.jiji.app.storage.CategoriesProvider;
import ng.jiji.app.storage.CategoriesProvider_Factory;
import ng.jiji.app.storage.FavoritesCache;
import ng.jiji.app.storage.FavoritesCache_Factory;
import ng.jiji.app.storage.PremiumBadgesProvider;
import ng.jiji.app.storage.PremiumBadgesProvider_Factory;
import ng.jiji.app.storage.RegionsProvider;
import ng.jiji.app.storage.RegionsProvider_Factory;
import ng.jiji.app.storage.UserHistory;
import ng.jiji.app.trackers.AdvertViewsTracker;
import ng.jiji.app.trackers.AdvertViewsTracker_Factory;
import ng.jiji.app.trackers.ScreenViewsTracker;
import ng.jiji.app.trackers.ScreenViewsTracker_Factory;
import ng.jiji.app.windows.main.MainContainerPresenter;
import ng.jiji.app.windows.main.MainContainerPresenter_Factory;
import ng.jiji.app.windows.main.MainContainerPresenter_MembersInjector;
import ng.jiji.networking.cache.IUrlCache;
import ng.jiji.utils.lifecycle.LifecycleManager;

/**
 * Warnings are silenced because many providers below are cast to raw Provider, so they can be
 * passed where a factory declares a different element type.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerAppComponent implements AppComponent {
  // Held directly so that unscoped objects built per call (ListingCTRTracker, LeadsCache,
  // UserHistory, MainContainerPresenter's context) can take the Application without going through
  // applicationProvider.
  private final Application application;

  // Not wrapped in DoubleCheck: every get() returns a new builder, because each activity injection
  // seeds and builds its own subcomponent.
  private Provider<ActivityModule_MainActivity.JijiActivitySubcomponent.Builder> jijiActivitySubcomponentBuilderProvider;

  private Provider<LifecycleManager> provideLifecycleManagerProvider;

  // One SessionManager is shared by EventsLogger, EventTracker, LifecycleTracker and both view
  // trackers, because they all take this same provider.
  private Provider<SessionManager> sessionManagerProvider;

  private Provider<Application> applicationProvider;

  private Provider<DeviceInfoPrefs> deviceInfoPrefsProvider;

  // The cookie store is passed to ApiService, to EventsLogger and to JijiApp, so all three see the
  // same stored cookies.
  private Provider<PrefsCookieStore> prefsCookieStoreProvider;

  private Provider<AppEventsLogger> provideAppEventsLoggerProvider;

  private Provider<CategoriesProvider> categoriesProvider;

  private Provider<ConfigProvider> configProvider;

  private Provider<IUrlCache> provideNetworkCacheProvider;

  private Provider<UrlPreprocessor> urlPreprocessorProvider;

  // ApiService is the base for Api, ApiCrm, ListingIdProvider and every LeadsGateway built in the
  // page subcomponents; all of them get the one cached instance.
  private Provider<ApiService> apiServiceProvider;

  private Provider<Api> apiProvider;

  private Provider<EventsLogger> eventsLoggerProvider;

  private Provider<Prefs> prefsProvider;

  private Provider<EventTracker> eventTrackerProvider;

  private Provider<LifecycleTracker> lifecycleTrackerProvider;

  // Shared by JijiApp (lazily) and by every ListingCTRTracker, so impressions recorded by any page
  // tracker land in one store.
  private Provider<ImpressionsStorage> impressionsStorageProvider;

  private Provider<IAnalyticsManager> provideAnalyticsManagerProvider;

  private Provider<IDataDogLogger> provideDataDogLoggerProvider;

  private Provider<ScreenViewsTracker> screenViewsTrackerProvider;

  private Provider<AdvertViewsTracker> advertViewsTrackerProvider;

  private Provider<ApiCrm> apiCrmProvider;

  private Provider<JobsManager> jobsManagerProvider;

  private Provider<RegionsProvider> regionsProvider;

  private Provider<PremiumBadgesProvider> premiumBadgesProvider;

  private Provider<ISponsoredAdsManager> provideSponsoredAdsManagerProvider;

  private Provider<FavoritesCache> favoritesCacheProvider;

  private Provider<ProfileManager> profileManagerProvider;

  private Provider<HintsPrefs> hintsPrefsProvider;

  // Read by the search-history and recently-viewed subcomponents; both get the same
  // ListingIdProvider.
  private Provider<ListingIdProvider> listingIdProvider;

  // Only Builder.build() calls this, after checking that the Application is present. initialize()
  // runs here, so every provider field is set before any inject method can read it.
  private DaggerAppComponent(AnalyticsModule analyticsModuleParam, Application applicationParam) {
    this.application = applicationParam;
    initialize(analyticsModuleParam, applicationParam);

  }

  // Entry point: the caller must pass an Application through application(...) before build(), or
  // build() throws.
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  // Only JijiActivity is a key here, so this dispatcher finds no factory for any other activity
  // class. The raw cast lets the subcomponent builder provider stand in as a provider of
  // AndroidInjector.Factory.
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfFactoryOf(
      ) {
    return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>of(JijiActivity.class, (Provider) jijiActivitySubcomponentBuilderProvider);
  }

  // A new dispatcher is made on each call. The second, empty map is the one keyed by class name,
  // so lookups rely only on the class-keyed map above.
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getMapOfClassOfAndProviderOfFactoryOf(), ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
  }

  // Not cached: every call returns a new tracker, but each one gets the single ImpressionsStorage
  // from impressionsStorageProvider. Both the search-history and the recently-viewed subcomponents
  // call this.
  private ListingCTRTracker getListingCTRTracker() {
    return new ListingCTRTracker(application, impressionsStorageProvider.get());
  }

  // The order of these assignments matters, because each factory captures the provider fields it
  // is given at that moment. For example, urlPreprocessorProvider needs configProvider set first,
  // and apiServiceProvider needs the cache, the cookie store, the config and the preprocessor.
  // Moving a line above the providers it uses would hand null into a factory. Creating a provider
  // builds nothing; objects are constructed on the first get(), and DoubleCheck then returns that
  // same object on every later get().
  @SuppressWarnings("unchecked")
  private void initialize(final AnalyticsModule analyticsModuleParam,
      final Application applicationParam) {
    this.jijiActivitySubcomponentBuilderProvider = new Provider<ActivityModule_MainActivity.JijiActivitySubcomponent.Builder>() {
      @Override
      public ActivityModule_MainActivity.JijiActivitySubcomponent.Builder get() {
        return new JijiActivitySubcomponentBuilder();
      }
    };
    // This factory takes no inputs, so the LifecycleManager does not depend on the Application.
    this.provideLifecycleManagerProvider = DoubleCheck.provider(EventsModule_ProvideLifecycleManagerFactory.create());
    // Wraps the given Application so it can be passed wherever a Provider is expected. It needs no
    // DoubleCheck because it already returns the same instance every time.
    this.applicationProvider = InstanceFactory.create(applicationParam);
    this.sessionManagerProvider = DoubleCheck.provider(SessionManager_Factory.create(applicationProvider));
    // The raw cast is needed because this factory's declared parameter type is not
    // Provider<Application>; the same cast recurs on the lines below.
    this.deviceInfoPrefsProvider = DoubleCheck.provider(DeviceInfoPrefs_Factory.create((Provider) applicationProvider));
    this.prefsCookieStoreProvider = DoubleCheck.provider(PrefsCookieStore_Factory.create((Provider) applicationProvider));
    this.provideAppEventsLoggerProvider = DoubleCheck.provider(EventsModule_ProvideAppEventsLoggerFactory.create((Provider) applicationProvider));
    this.categoriesProvider = DoubleCheck.provider(CategoriesProvider_Factory.create((Provider) applicationProvider));
    this.configProvider = DoubleCheck.provider(ConfigProvider_Factory.create((Provider) applicationProvider));
    this.provideNetworkCacheProvider = DoubleCheck.provider(ProvidersModule_ProvideNetworkCacheFactory.create((Provider) applicationProvider));
    this.urlPreprocessorProvider = DoubleCheck.provider(UrlPreprocessor_Factory.create(configProvider));
    this.apiServiceProvider = DoubleCheck.provider(ApiService_Factory.create(provideNetworkCacheProvider, (Provider) prefsCookieStoreProvider, configProvider, (Provider) urlPreprocessorProvider));
    this.apiProvider = DoubleCheck.provider(Api_Factory.create(apiServiceProvider));
    // EventsLogger takes eight inputs. The AppsFlyerLib factory is not DoubleCheck-wrapped, and a
    // separate factory object is created again for the analytics manager below, so any sharing of
    // that library instance depends on the module method, not on this component.
    this.eventsLoggerProvider = DoubleCheck.provider(EventsLogger_Factory.create((Provider) applicationProvider, (Provider) prefsCookieStoreProvider, provideAppEventsLoggerProvider, EventsModule_ProvideAppsFlyerLibFactory.create(), (Provider) categoriesProvider, configProvider, apiProvider, (Provider) sessionManagerProvider));
    this.prefsProvider = DoubleCheck.provider(Prefs_Factory.create((Provider) applicationProvider));
    // EventTracker sits at the centre: LifecycleTracker, the analytics manager and both view
    // trackers all take this provider, so they share one EventTracker, which in turn pulls in
    // EventsLogger, Api and Prefs.
    this.eventTrackerProvider = DoubleCheck.provider(EventTracker_Factory.create((Provider) applicationProvider, (Provider) sessionManagerProvider, (Provider) deviceInfoPrefsProvider, eventsLoggerProvider, apiProvider, (Provider) prefsProvider));
    this.lifecycleTrackerProvider = DoubleCheck.provider(LifecycleTracker_Factory.create(eventTrackerProvider, (Provider) sessionManagerProvider));
    this.impressionsStorageProvider = DoubleCheck.provider(ImpressionsStorage_Factory.create((Provider) applicationProvider));
    this.provideAnalyticsManagerProvider = DoubleCheck.provider(EventsModule_ProvideAnalyticsManagerFactory.create(applicationProvider, (Provider) deviceInfoPrefsProvider, (Provider) eventTrackerProvider, EventsModule_ProvideAppsFlyerLibFactory.create()));
    // The only provider that uses analyticsModuleParam; the Builder always supplies a default
    // AnalyticsModule.
    this.provideDataDogLoggerProvider = DoubleCheck.provider(AnalyticsModule_ProvideDataDogLoggerFactory.create(analyticsModuleParam, (Provider) applicationProvider));
    this.screenViewsTrackerProvider = DoubleCheck.provider(ScreenViewsTracker_Factory.create((Provider) eventTrackerProvider, (Provider) sessionManagerProvider));
    this.advertViewsTrackerProvider = DoubleCheck.provider(AdvertViewsTracker_Factory.create((Provider) eventTrackerProvider, (Provider) sessionManagerProvider));
    // Unlike apiProvider, this ApiCrm is handed to JijiApp only as a Lazy, so it is built on the
    // app's first get().
    this.apiCrmProvider = DoubleCheck.provider(ApiCrm_Factory.create((Provider) apiServiceProvider));
    this.jobsManagerProvider = DoubleCheck.provider(JobsManager_Factory.create((Provider) applicationProvider));
    this.regionsProvider = DoubleCheck.provider(RegionsProvider_Factory.create((Provider) applicationProvider));
    this.premiumBadgesProvider = DoubleCheck.provider(PremiumBadgesProvider_Factory.create((Provider) applicationProvider));
    this.provideSponsoredAdsManagerProvider = DoubleCheck.provider(ProvidersModule_ProvideSponsoredAdsManagerFactory.create((Provider) applicationProvider, configProvider));
    this.favoritesCacheProvider = DoubleCheck.provider(FavoritesCache_Factory.create((Provider) applicationProvider));
    this.profileManagerProvider = DoubleCheck.provider(ProfileManager_Factory.create((Provider) applicationProvider));
    this.hintsPrefsProvider = DoubleCheck.provider(HintsPrefs_Factory.create((Provider) applicationProvider));
    // ListingIdProvider is built from the shared ApiService, not from Api.
    this.listingIdProvider = DoubleCheck.provider(ListingIdProvider_Factory.create((Provider) apiServiceProvider));
  }

  // Call this once the JijiApp exists and before it reads any of its injected fields.
  @Override
  public void inject(JijiApp app) {
    injectJijiApp(app);
  }

  // Each plain get() here forces that singleton and its whole chain to be built now. For example,
  // lifecycleTrackerProvider.get() builds EventTracker, EventsLogger, Api and ApiService during
  // app injection. Fields passed through DoubleCheck.lazy (impressions, the view trackers, ApiCrm,
  // regions, categories, premium badges, sponsored ads and hints) are not built here, but only
  // when the app first calls get() on them.
  private JijiApp injectJijiApp(JijiApp instance) {
    // The dispatcher object is new on each inject call, but it reads the same builder provider, so
    // it behaves the same way.
    JijiApp_MembersInjector.injectActivityInjector(instance, getDispatchingAndroidInjectorOfActivity());
    JijiApp_MembersInjector.injectLifecycleManager(instance, provideLifecycleManagerProvider.get());
    JijiApp_MembersInjector.injectLifecycleTracker(instance, lifecycleTrackerProvider.get());
    // The Lazy wraps the already cached provider, so repeated get() calls on it return the same
    // ImpressionsStorage that the page trackers use.
    JijiApp_MembersInjector.injectImpressionsStorage(instance, DoubleCheck.lazy((Provider) impressionsStorageProvider));
    JijiApp_MembersInjector.injectAnalyticsManager(instance, provideAnalyticsManagerProvider.get());
    JijiApp_MembersInjector.injectSessionManager(instance, sessionManagerProvider.get());
    JijiApp_MembersInjector.injectEventsManager(instance, eventTrackerProvider.get());
    JijiApp_MembersInjector.injectDataDogLogger(instance, provideDataDogLoggerProvider.get());
    JijiApp_MembersInjector.injectScreenViewsTracker(instance, DoubleCheck.lazy((Provider) screenViewsTrackerProvider));
    JijiApp_MembersInjector.injectViewsTracker(instance, DoubleCheck.lazy((Provider) advertViewsTrackerProvider));
    JijiApp_MembersInjector.injectConfigProvider(instance, configProvider.get());
    JijiApp_MembersInjector.injectDeviceIDProvider(instance, deviceInfoPrefsProvider.get());
    JijiApp_MembersInjector.injectCookieStore(instance, prefsCookieStoreProvider.get());
    JijiApp_MembersInjector.injectApi(instance, apiProvider.get());
    JijiApp_MembersInjector.injectApiCrm(instance, DoubleCheck.lazy(apiCrmProvider));
    JijiApp_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    JijiApp_MembersInjector.injectScheduler(instance, jobsManagerProvider.get());
    JijiApp_MembersInjector.injectRegionsProvider(instance, DoubleCheck.lazy((Provider) regionsProvider));
    JijiApp_MembersInjector.injectCategoriesProvider(instance, DoubleCheck.lazy((Provider) categoriesProvider));
    JijiApp_MembersInjector.injectPremiumBadgesManager(instance, DoubleCheck.lazy(premiumBadgesProvider));
    JijiApp_MembersInjector.injectSponsoredAdsManager(instance, DoubleCheck.lazy(provideSponsoredAdsManagerProvider));
    JijiApp_MembersInjector.injectFavoritesCache(instance, favoritesCacheProvider.get());
    JijiApp_MembersInjector.injectProfileManager(instance, profileManagerProvider.get());
    JijiApp_MembersInjector.injectHintsPrefs(instance, DoubleCheck.lazy(hintsPrefsProvider));
    return instance;
  }

  // Only application(...) can be set here, so analyticsModule is always null when build() starts
  // and is always replaced by a new default AnalyticsModule.
  private static final class Builder implements AppComponent.Builder {
    private AnalyticsModule analyticsModule;

    private Application application;

    @Override
    public DaggerAppComponent.Builder application(Application application) {
      // A null Application is rejected immediately, rather than failing later inside a factory.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      if (analyticsModule == null) {
        this.analyticsModule = new AnalyticsModule();
      }
      // Throws if application(...) was never called; the component is never created without one.
      Preconditions.checkBuilderRequirement(application, Application.class);
      return new DaggerAppComponent(analyticsModule, application);
    }
  }

  // Non-static, so each subcomponent it builds can reach the outer providers and the application
  // field. The dispatcher must call seedInstance with the activity before build().
  private final class JijiActivitySubcomponentBuilder extends ActivityModule_MainActivity.JijiActivitySubcomponent.Builder {
    private JijiActivity seedInstance;

    @Override
    public void seedInstance(JijiActivity instance) {
      // A null activity is rejected at seeding time.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_MainActivity.JijiActivitySubcomponent build() {
      // Throws if build() is called before seedInstance, so the subcomponent always has an
      // activity to use as the view.
      Preconditions.checkBuilderRequirement(seedInstance, JijiActivity.class);
      return new JijiActivitySubcomponentImpl(seedInstance);
    }
  }

  // One instance exists per activity injection. Its seed activity becomes the view for both the
  // main presenter and its router.
  private final class JijiActivitySubcomponentImpl implements ActivityModule_MainActivity.JijiActivitySubcomponent {
    private final JijiActivity seedInstance;

    /**
     * Like the app-level builder provider, each of these five fields returns a new builder on
     * every get(), so each page injection gets its own subcomponent.
     */
    private Provider<PagesModule_ProvideLeadsPage.LeadsPageSubcomponent.Builder> leadsPageSubcomponentBuilderProvider;

    private Provider<PagesModule_ProvideLeadsHandlingPage.LeadsHandlingPageSubcomponent.Builder> leadsHandlingPageSubcomponentBuilderProvider;

    private Provider<PagesModule_ProvideAdvertLeadsPage.AdvertLeadsPageSubcomponent.Builder> advertLeadsPageSubcomponentBuilderProvider;

    private Provider<PagesModule_ProvideSearchHistoryPage.SearchHistoryPageNewSubcomponent.Builder> searchHistoryPageNewSubcomponentBuilderProvider;

    private Provider<PagesModule_ProvideRecentlyViewedAdsPage.RecentlyViewedAdsPageSubcomponent.Builder> recentlyViewedAdsPageSubcomponentBuilderProvider;

    /**
     * initialize() runs here, so the page builder providers exist before inject builds the
     * fragment map that reads them.
     */
    private JijiActivitySubcomponentImpl(JijiActivity seedInstanceParam) {
      this.seedInstance = seedInstanceParam;
      initialize(seedInstanceParam);

    }

    /**
     * Not cached: each call makes a new router. Its only caller is injectMainContainerPresenter,
     * so each activity injection produces one router.
     */
    private RouterImpl getRouterImpl() {
      return injectRouterImpl(RouterImpl_Factory.newRouterImpl());
    }

    /**
     * A new presenter is made on every call; nothing holds it except the activity it is injected
     * into.
     */
    private MainContainerPresenter getMainContainerPresenter() {
      return injectMainContainerPresenter(MainContainerPresenter_Factory.newMainContainerPresenter());
    }

    /**
     * Six entries. The JijiActivity key reuses the outer jijiActivitySubcomponentBuilderProvider,
     * so this fragment-side map also carries the activity entry. This method hides the outer
     * method of the same name, so calls made from inside this class get the six-entry map.
     * ImmutableMap's builder rejects duplicate keys on build(), so each class may appear only
     * once.
     */
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfFactoryOf(
        ) {
      return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builderWithExpectedSize(6).put(JijiActivity.class, (Provider) jijiActivitySubcomponentBuilderProvider).put(LeadsPage.class, (Provider) leadsPageSubcomponentBuilderProvider).put(LeadsHandlingPage.class, (Provider) leadsHandlingPageSubcomponentBuilderProvider).put(AdvertLeadsPage.class, (Provider) advertLeadsPageSubcomponentBuilderProvider).put(SearchHistoryPageNew.class, (Provider) searchHistoryPageNewSubcomponentBuilderProvider).put(RecentlyViewedAdsPage.class, (Provider) recentlyViewedAdsPageSubcomponentBuilderProvider).build();
    }

    /**
     * Each call makes a new fragment dispatcher; a fragment whose class is not one of the six keys
     * gets no factory from it.
     */
    private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getMapOfClassOfAndProviderOfFactoryOf(), ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
    }

    /**
     * Only fills the five page builder providers; it holds no page objects, which are made when a
     * builder's build() runs.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final JijiActivity seedInstanceParam) {
      this.leadsPageSubcomponentBuilderProvider = new Provider<PagesModule_ProvideLeadsPage.LeadsPageSubcomponent.Builder>() {
        @Override
        public PagesModule_ProvideLeadsPage.LeadsPageSubcomponent.Builder get() {
          return new LeadsPageSubcomponentBuilder();
        }
      };
      this.leadsHandlingPageSubcomponentBuilderProvider = new Provider<PagesModule_ProvideLeadsHandlingPage.LeadsHandlingPageSubcomponent.Builder>() {
        @Override
        public PagesModule_ProvideLeadsHandlingPage.LeadsHandlingPageSubcomponent.Builder get() {
          return new LeadsHandlingPageSubcomponentBuilder();
        }
      };
      this.advertLeadsPageSubcomponentBuilderProvider = new Provider<PagesModule_ProvideAdvertLeadsPage.AdvertLeadsPageSubcomponent.Builder>() {
        @Override
        public PagesModule_ProvideAdvertLeadsPage.AdvertLeadsPageSubcomponent.Builder get() {
          return new AdvertLeadsPageSubcomponentBuilder();
        }
      };
      this.searchHistoryPageNewSubcomponentBuilderProvider = new Provider<PagesModule_ProvideSearchHistoryPage.SearchHistoryPageNewSubcomponent.Builder>() {
        @Override
        public PagesModule_ProvideSearchHistoryPage.SearchHistoryPageNewSubcomponent.Builder get() {
          return new SearchHistoryPageNewSubcomponentBuilder();
        }
      };
      this.recentlyViewedAdsPageSubcomponentBuilderProvider = new Provider<PagesModule_ProvideRecentlyViewedAdsPage.RecentlyViewedAdsPageSubcomponent.Builder>() {
        @Override
        public PagesModule_ProvideRecentlyViewedAdsPage.RecentlyViewedAdsPageSubcomponent.Builder get() {
          return new RecentlyViewedAdsPageSubcomponentBuilder();
        }
      };
    }

    /**
     * Call this once per activity instance. Calling it again injects a new presenter and a new
     * router, replacing the old ones.
     */
    @Override
    public void inject(JijiActivity activity) {
      injectJijiActivity(activity);
    }

    /**
     * The screen views tracker is the outer singleton, so every router shares one tracker. The
     * view is the seeded activity, and the gateway is made new for each router.
     */
    private RouterImpl injectRouterImpl(RouterImpl instance) {
      RouterImpl_MembersInjector.injectScreenViewsTracker(instance, screenViewsTrackerProvider.get());
      RouterImpl_MembersInjector.injectView(instance, seedInstance);
      RouterImpl_MembersInjector.injectGateway(instance, RouterGateway_Factory.newRouterGateway());
      return instance;
    }

    /**
     * The app context is the Application, not the activity. getRouterImpl() runs here, so the
     * presenter gets its own router, whose view is the same activity.
     */
    private MainContainerPresenter injectMainContainerPresenter(MainContainerPresenter instance) {
      MainContainerPresenter_MembersInjector.injectAppContext(instance, application);
      MainContainerPresenter_MembersInjector.injectView(instance, seedInstance);
      MainContainerPresenter_MembersInjector.injectRouter(instance, getRouterImpl());
      return instance;
    }

    /**
     * The presenter is set before the fragment injector. Each call builds a new presenter, router
     * and fragment dispatcher.
     */
    private JijiActivity injectJijiActivity(JijiActivity instance) {
      JijiActivity_MembersInjector.injectPresenter(instance, getMainContainerPresenter());
      JijiActivity_MembersInjector.injectFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment());
      return instance;
    }

    /**
     * Same contract as the activity builder: seed the page, then build, or build() throws.
     */
    private final class LeadsPageSubcomponentBuilder extends PagesModule_ProvideLeadsPage.LeadsPageSubcomponent.Builder {
      private LeadsPage seedInstance;

      @Override
      public void seedInstance(LeadsPage instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }

      @Override
      public PagesModule_ProvideLeadsPage.LeadsPageSubcomponent build() {
        Preconditions.checkBuilderRequirement(seedInstance, LeadsPage.class);
        return new LeadsPageSubcomponentImpl(seedInstance);
      }
    }

    /**
     * One instance exists per LeadsPage injection; the seeded page becomes the presenter's view.
     */
    private final class LeadsPageSubcomponentImpl implements PagesModule_ProvideLeadsPage.LeadsPageSubcomponent {
      private final LeadsPage seedInstance;

      private LeadsPageSubcomponentImpl(LeadsPage seedInstanceParam) {
        this.seedInstance = seedInstanceParam;

      }

      /**
       * A new gateway is made on every call, but it wraps the single shared ApiService.
       */
      private LeadsGateway getLeadsGateway() {
        return new LeadsGateway(apiServiceProvider.get());
      }

      /**
       * A new LeadsCache is made on every call from the Application; whether separate caches share
       * stored data depends on LeadsCache itself.
       */
      private LeadsCache getLeadsCache() {
        return new LeadsCache(application);
      }

      /**
       * Each call builds a fresh gateway and cache, so every model gets its own pair.
       */
      private LeadsModel getLeadsModel() {
        return new LeadsModel(getLeadsGateway(), getLeadsCache());
      }

      /**
       * The page passes itself in as the view, so the presenter talks back to the exact instance
       * being injected.
       */
      private LeadsPresenter getLeadsPresenter() {
        return new LeadsPresenter(seedInstance, getLeadsModel());
      }

      @Override
      public void inject(LeadsPage page) {
        injectLeadsPage(page);
      }

      /**
       * Only the presenter is injected; building it creates the whole gateway, cache and model
       * chain for this page.
       */
      private LeadsPage injectLeadsPage(LeadsPage instance) {
        LeadsPage_MembersInjector.injectPresenter(instance, getLeadsPresenter());
        return instance;
      }
    }

    /**
     * Same seed-then-build contract, for LeadsHandlingPage.
     */
    private final class LeadsHandlingPageSubcomponentBuilder extends PagesModule_ProvideLeadsHandlingPage.LeadsHandlingPageSubcomponent.Builder {
      private LeadsHandlingPage seedInstance;

      @Override
      public void seedInstance(LeadsHandlingPage instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }

      @Override
      public PagesModule_ProvideLeadsHandlingPage.LeadsHandlingPageSubcomponent build() {
        Preconditions.checkBuilderRequirement(seedInstance, LeadsHandlingPage.class);
        return new LeadsHandlingPageSubcomponentImpl(seedInstance);
      }
    }

    /**
     * This repeats the leads chain of LeadsPageSubcomponentImpl, but with separate instances, so
     * this page shares no LeadsModel or LeadsCache object with LeadsPage.
     */
    private final class LeadsHandlingPageSubcomponentImpl implements PagesModule_ProvideLeadsHandlingPage.LeadsHandlingPageSubcomponent {
      private final LeadsHandlingPage seedInstance;

      private LeadsHandlingPageSubcomponentImpl(LeadsHandlingPage seedInstanceParam) {
        this.seedInstance = seedInstanceParam;

      }

      /**
       * A new gateway is made over the shared ApiService, as in the other leads subcomponents.
       */
      private LeadsGateway getLeadsGateway() {
        return new LeadsGateway(apiServiceProvider.get());
      }

      /**
       * A new cache is made from the Application on every call.
       */
      private LeadsCache getLeadsCache() {
        return new LeadsCache(application);
      }

      /**
       * A fresh model is built for each presenter request.
       */
      private LeadsModel getLeadsModel() {
        return new LeadsModel(getLeadsGateway(), getLeadsCache());
      }

      /**
       * The handling page is the view; the presenter type differs from LeadsPage, but it takes the
       * same kind of model.
       */
      private LeadsHandlingPresenter getLeadsHandlingPresenter() {
        return new LeadsHandlingPresenter(seedInstance, getLeadsModel());
      }

      @Override
      public void inject(LeadsHandlingPage page) {
        injectLeadsHandlingPage(page);
      }

      /**
       * Each injection replaces the page's presenter with a newly built one.
       */
      private LeadsHandlingPage injectLeadsHandlingPage(LeadsHandlingPage instance) {
        LeadsHandlingPage_MembersInjector.injectPresenter(instance, getLeadsHandlingPresenter());
        return instance;
      }
    }

    /**
     * Same seed-then-build contract, for AdvertLeadsPage.
     */
    private final class AdvertLeadsPageSubcomponentBuilder extends PagesModule_ProvideAdvertLeadsPage.AdvertLeadsPageSubcomponent.Builder {
      private AdvertLeadsPage seedInstance;

      @Override
      public void seedInstance(AdvertLeadsPage instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }

      @Override
      public PagesModule_ProvideAdvertLeadsPage.AdvertLeadsPageSubcomponent build() {
        Preconditions.checkBuilderRequirement(seedInstance, AdvertLeadsPage.class);
        return new AdvertLeadsPageSubcomponentImpl(seedInstance);
      }
    }

    /**
     * Another independent copy of the leads chain, ending in an AdvertLeadsPresenter.
     */
    private final class AdvertLeadsPageSubcomponentImpl implements PagesModule_ProvideAdvertLeadsPage.AdvertLeadsPageSubcomponent {
      private final AdvertLeadsPage seedInstance;

      private AdvertLeadsPageSubcomponentImpl(AdvertLeadsPage seedInstanceParam) {
        this.seedInstance = seedInstanceParam;

      }

      /**
       * A new gateway is made over the single ApiService.
       */
      private LeadsGateway getLeadsGateway() {
        return new LeadsGateway(apiServiceProvider.get());
      }

      /**
       * A new cache is made from the Application on every call.
       */
      private LeadsCache getLeadsCache() {
        return new LeadsCache(application);
      }

      /**
       * A model of its own is built from a new gateway and cache.
       */
      private LeadsModel getLeadsModel() {
        return new LeadsModel(getLeadsGateway(), getLeadsCache());
      }

      /**
       * The advert leads page is both the seed and the presenter's view.
       */
      private AdvertLeadsPresenter getAdvertLeadsPresenter() {
        return new AdvertLeadsPresenter(seedInstance, getLeadsModel());
      }

      @Override
      public void inject(AdvertLeadsPage page) {
        injectAdvertLeadsPage(page);
      }

      /**
       * Building the presenter here creates this page's gateway, cache and model.
       */
      private AdvertLeadsPage injectAdvertLeadsPage(AdvertLeadsPage instance) {
        AdvertLeadsPage_MembersInjector.injectPresenter(instance, getAdvertLeadsPresenter());
        return instance;
      }
    }

    /**
     * Same seed-then-build contract, for SearchHistoryPageNew.
     */
    private final class SearchHistoryPageNewSubcomponentBuilder extends PagesModule_ProvideSearchHistoryPage.SearchHistoryPageNewSubcomponent.Builder {
      private SearchHistoryPageNew seedInstance;

      @Override
      public void seedInstance(SearchHistoryPageNew instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }

      @Override
      public PagesModule_ProvideSearchHistoryPage.SearchHistoryPageNewSubcomponent build() {
        Preconditions.checkBuilderRequirement(seedInstance, SearchHistoryPageNew.class);
        return new SearchHistoryPageNewSubcomponentImpl(seedInstance);
      }
    }

    /**
     * Combines per-page objects with the shared ListingIdProvider and the shared
     * ImpressionsStorage behind the tracker.
     */
    private final class SearchHistoryPageNewSubcomponentImpl implements PagesModule_ProvideSearchHistoryPage.SearchHistoryPageNewSubcomponent {
      private final SearchHistoryPageNew seedInstance;

      private SearchHistoryPageNewSubcomponentImpl(SearchHistoryPageNew seedInstanceParam) {
        this.seedInstance = seedInstanceParam;

      }

      /**
       * A new UserHistory is made from the Application on every call.
       */
      private UserHistory getUserHistory() {
        return new UserHistory(application);
      }

      private SearchHistoryPresenter getSearchHistoryPresenter() {
        // The presenter is built through the factory's static method. Its inputs are the page, the
        // singleton ListingIdProvider, a new ListingCTRTracker (whose storage is shared) and a new
        // UserHistory.
        return SearchHistoryPresenter_Factory.newSearchHistoryPresenter(seedInstance, listingIdProvider.get(), getListingCTRTracker(), getUserHistory());
      }

      @Override
      public void inject(SearchHistoryPageNew page) {
        injectSearchHistoryPageNew(page);
      }

      /**
       * Each injection builds a new presenter with its own tracker and history objects.
       */
      private SearchHistoryPageNew injectSearchHistoryPageNew(SearchHistoryPageNew instance) {
        SearchHistoryPageNew_MembersInjector.injectPresenter(instance, getSearchHistoryPresenter());
        return instance;
      }
    }

    /**
     * Same seed-then-build contract, for RecentlyViewedAdsPage.
     */
    private final class RecentlyViewedAdsPageSubcomponentBuilder extends PagesModule_ProvideRecentlyViewedAdsPage.RecentlyViewedAdsPageSubcomponent.Builder {
      private RecentlyViewedAdsPage seedInstance;

      @Override
      public void seedInstance(RecentlyViewedAdsPage instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }

      @Override
      public PagesModule_ProvideRecentlyViewedAdsPage.RecentlyViewedAdsPageSubcomponent build() {
        Preconditions.checkBuilderRequirement(seedInstance, RecentlyViewedAdsPage.class);
        return new RecentlyViewedAdsPageSubcomponentImpl(seedInstance);
      }
    }

    /**
     * Uses the same shared inputs as the search-history subcomponent, but routes UserHistory and
     * ListingIdProvider through a model.
     */
    private final class RecentlyViewedAdsPageSubcomponentImpl implements PagesModule_ProvideRecentlyViewedAdsPage.RecentlyViewedAdsPageSubcomponent {
      private final RecentlyViewedAdsPage seedInstance;

      private RecentlyViewedAdsPageSubcomponentImpl(RecentlyViewedAdsPage seedInstanceParam) {
        this.seedInstance = seedInstanceParam;

      }

      /**
       * A new UserHistory is made from the Application on every call.
       */
      private UserHistory getUserHistory() {
        return new UserHistory(application);
      }

      /**
       * The model pairs a fresh UserHistory with the singleton ListingIdProvider.
       */
      private RecentlyViewedAdsModel getRecentlyViewedAdsModel() {
        return new RecentlyViewedAdsModel(getUserHistory(), listingIdProvider.get());
      }

      private RecentlyViewedAdsPresenter getRecentlyViewedAdsPresenter() {
        // The model is built before the tracker, since arguments are evaluated left to right; both
        // are new for each presenter.
        return new RecentlyViewedAdsPresenter(seedInstance, getRecentlyViewedAdsModel(), getListingCTRTracker());
      }

      @Override
      public void inject(RecentlyViewedAdsPage page) {
        injectRecentlyViewedAdsPage(page);
      }

      /**
       * Only the presenter is injected; the model and tracker reach the page only through it.
       */
      private RecentlyViewedAdsPage injectRecentlyViewedAdsPage(RecentlyViewedAdsPage instance) {
        RecentlyViewedAdsPage_MembersInjector.injectPresenter(instance, getRecentlyViewedAdsPresenter());
        return instance;
      }
    }
  }
}
