package ng.jiji.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dagger.Lazy;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

import ng.jiji.analytics.I3rdPartyAnalyticsTracker;
import ng.jiji.analytics.IAnalyticsManager;
import ng.jiji.analytics.datadog.IDataDogLogger;
import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.events.IEventsManager;
import ng.jiji.analytics.impressions.IImpressionsStorage;
import ng.jiji.app.api.Api;
import ng.jiji.app.api.ApiCrm;
import ng.jiji.app.api.retrofit.DummyCookieStore;
import ng.jiji.app.config.ConfigProvider;
import ng.jiji.app.config.Flags;
import ng.jiji.app.config.HintsPrefs;
import ng.jiji.app.config.NotificationPrefs;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.config.identity.IDeviceDataProvider;
import ng.jiji.app.config.identity.IDeviceIDProvider;
import ng.jiji.app.di.AppComponent;
import ng.jiji.app.di.DaggerAppComponent;
import ng.jiji.app.managers.LiveChatManager;
import ng.jiji.app.managers.ProfileManager;
import ng.jiji.app.monetize.ISponsoredAdsManager;
import ng.jiji.app.net.cookies.ICookieStore;
import ng.jiji.app.service.alarms.IJobsScheduler;
import ng.jiji.app.sessions.ISessionManager;
import ng.jiji.app.storage.PremiumBadgesProvider;
import ng.jiji.app.storage.interfaces.IFavoritesCache;
import ng.jiji.app.storage.managers.CategoriesDBUpdateManager;
import ng.jiji.app.storage.managers.IDBUpdateManager;
import ng.jiji.app.storage.managers.RegionsDBUpdateManager;
import ng.jiji.app.trackers.IAdvertViewsTracker;
import ng.jiji.app.trackers.IScreenViewsTracker;
import ng.jiji.appbadge.AppBadgeManager;
import ng.jiji.categories.providers.ICategoriesProvider;
import ng.jiji.networking.builder.IApiHttpService;
import ng.jiji.regions.providers.IRegionsProvider;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.common.Holder;
import ng.jiji.utils.lifecycle.AppState;
import ng.jiji.utils.lifecycle.ILifecycleCallbacks;
import ng.jiji.utils.lifecycle.LifecycleManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JijiApp extends MultiDexApplication implements HasActivityInjector {

    /**
     * Filled from the constructor as well as onCreate, so app() returns this instance even before
     * onCreate runs.
     */
    private static final Holder<JijiApp> appHolder = new Holder<>();

    public JijiApp() {
        appHolder.set(this);
    }

    public static JijiApp app() {
        return appHolder.get();
    }

    /* Injections */

    @Inject DispatchingAndroidInjector<Activity> activityInjector;
    @Inject IApiHttpService apiService;
    @Inject Api api;
    /**
     * Lazy fields are created on their first get() and reused afterwards, so the getters below
     * build them on first use.
     */
    @Inject Lazy<ApiCrm> apiCrm;
    @Inject ICookieStore cookieStore;
    @Inject IDeviceDataProvider deviceIDProvider;
    @Inject IJobsScheduler scheduler;
    @Inject LifecycleManager lifecycleManager;
    @Inject ILifecycleCallbacks lifecycleTracker;
    @Inject ISessionManager sessionManager;
    @Inject IEventsManager eventsManager;
    @Inject IAnalyticsManager analyticsManager;
    @Inject IDataDogLogger dataDogLogger;
    @Inject IFavoritesCache<JSONObject> favoritesCache;
    @Inject ProfileManager profileManager;
    @Inject Lazy<IImpressionsStorage> impressionsStorage;
    @Inject Lazy<IScreenViewsTracker> screenViewsTracker;
    @Inject Lazy<IAdvertViewsTracker> viewsTracker;
    @Inject Lazy<IRegionsProvider> regionsProvider;
    @Inject Lazy<ICategoriesProvider> categoriesProvider;
    @Inject Lazy<ISponsoredAdsManager> sponsoredAdsManager;
    @Inject Lazy<PremiumBadgesProvider> premiumBadgesManager;
    @Inject Lazy<HintsPrefs> hintsPrefs;
    @Inject ConfigProvider configProvider;

    private AppComponent appComponent;
    private SharedPreferences.OnSharedPreferenceChangeListener flagsListener;

    private List<IDBUpdateManager> dbUpdateManagers;

    @Override
    public void onCreate() {
        super.onCreate();

        appHolder.set(this);

        // initialize
        long ts = System.currentTimeMillis();
        initDependencies();
        long tli = System.currentTimeMillis() - ts;
        // A slow start is only reported as a non-fatal event; startup continues either way.
        if (tli > 5000) {
            eventsManager.log(new Event.NonFatal(new RuntimeException("App init - " + tli + "ms")));
        }

        // Must follow initDependencies, which fills the injected lifecycleManager.
        onApplicationCreated();

        // setup time zone
        try {
            // Changes the default zone for the whole process. TimeZone.getTimeZone gives GMT for
            // an unknown id; any exception keeps the device zone.
            String timezoneId = getConfigProvider().getPrefs().getCountryTimeZone();
            TimeZone zone = TimeZone.getTimeZone(timezoneId);
            TimeZone.setDefault(zone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDependencies() {

        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // init app-badges
        AppBadgeManager.init(
                getApplicationContext(),
                Prefs.settings(getApplicationContext()),
                "unread_messages_count"
        );

        // android cookies setup
        try {
            // Java's default cookie handler is set to accept none, so the platform URL stack keeps
            // no cookies of its own.
            CookieHandler.setDefault(new CookieManager(new DummyCookieStore(), CookiePolicy.ACCEPT_NONE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The injected fields are null until this runs; everything below, and the timing check in
        // onCreate, depends on it.
        appComponent = DaggerAppComponent.builder().application(this).build();
        appComponent.inject(this);

        // Setup data-dog
        this.dataDogLogger.enableLogging(Flags.isActive("app_10997"));
        // Logging follows flag "app_10997" at startup and again whenever that preference key
        // changes. A clear() of the flags reports a null key.
        // Preferences hold listeners weakly, so the field keeps this one alive.
        flagsListener = (sharedPreferences, key) -> {
                    if ("app_10997".equals(key)) {
                        this.dataDogLogger.enableLogging(Flags.isActive(key));
                    }
                };
        Flags.prefs(this).registerOnSharedPreferenceChangeListener(flagsListener);

        // setup & register eventsManager
        this.analyticsManager.setup(this);
        registerActivityLifecycleCallbacks(lifecycleManager);
        lifecycleManager.addObserver(lifecycleTracker);

        // Every new session reported by the session manager is logged as a NewSession event.
        sessionManager.addObserver((ISessionManager.Observer) (manager, sessionCount) ->
                eventsManager.log(Event.NewSession.INSTANCE)
        );

        // EventBus
        EventBus.builder().
                installDefaultEventBus();

        // Init live chat manager
        LiveChatManager.init(this);
    }

    private void onApplicationCreated() {

        lifecycleManager.onApplicationCreated();

        dismissAllNotificationsOnAppUpdate();
    }

    /**
     * Cancels all notifications once per version change. A missing "app_version" reads as 0. For
     * example, stored 481 becomes 482 and notifications are cleared; on the next start 482 is not
     * below 482, so nothing happens. A stored value above 482 is left untouched.
     */
    private void dismissAllNotificationsOnAppUpdate() {
        try {
            SharedPreferences prefs = NotificationPrefs.prefs(this);

            int lastAppVersion = prefs.getInt("app_version", 0);
            int currentVersion = 482;

            if (lastAppVersion < currentVersion) {
                // The version is saved before cancelling, so a failure in cancelAll is not retried
                // on the next start.
                prefs.edit().putInt("app_version", currentVersion).apply();

                NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mgr != null) {
                    mgr.cancelAll();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        lifecycleManager.onApplicationTerminate();
    }

    /* Public Exposure */

    public IApiHttpService getApiService() {
        return apiService;
    }

    public Api getApi() {
        return api;
    }

    public ApiCrm getApiCrm() {
        return apiCrm.get();
    }

    public AppState getCurrentApplicationState() {
        return lifecycleManager.getState();
    }

    /**
     * True only in the FOREGROUND state.
     */
    public boolean isActive() {
        return getCurrentApplicationState() == AppState.FOREGROUND;
    }

    @Override
    public void onLowMemory() {
        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Low memory"));
        // Records a non-fatal to Crashlytics and asks for a GC before the default handling.
        System.gc();
        super.onLowMemory();
    }

    public ICookieStore getCookieStore() {
        return cookieStore;
    }

    /* Managers */

    public IDeviceDataProvider getDeviceDataProvider() {
        return deviceIDProvider;
    }

    public IDeviceIDProvider getDeviceIDProvider() {
        return getDeviceDataProvider(); // implements both 'IDeviceDataProvider' and 'IDeviceIDProvider'
    }

    public IJobsScheduler getScheduler() {
        return scheduler;
    }

    public IImpressionsStorage getImpressionsStorage() {
        return impressionsStorage.get();
    }

    public ProfileManager getProfileManager() {
        return profileManager;
    }

    public IFavoritesCache<JSONObject> getFavoritesCache() {
        return favoritesCache;
    }

    public IEventsManager getEventsManager() {
        return eventsManager;
    }

    public IAnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    public IDataDogLogger getDataDogLogger() {
        return dataDogLogger;
    }

    public ISessionManager getSessionManager() {
        return sessionManager;
    }

    public IScreenViewsTracker getGlobalScreenViewsTracker() {
        return screenViewsTracker.get();
    }

    public IAdvertViewsTracker getGlobalViewsTracker() {
        return viewsTracker.get();
    }

    public IRegionsProvider getRegionsProvider() {
        return regionsProvider.get();
    }

    public ICategoriesProvider getCategoriesProvider() {
        return categoriesProvider.get();
    }

    public ISponsoredAdsManager getSponsoredAdsManager() {
        return sponsoredAdsManager.get();
    }

    public PremiumBadgesProvider getPremiumBadgeManager() {
        return premiumBadgesManager.get();
    }

    public HintsPrefs getHintsPrefs() {
        return hintsPrefs.get();
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    /**
     * Built on the first call, categories first and then regions; later calls return the same
     * list.
     */
    public List<IDBUpdateManager> getDBUpdateManagers() {
        if (dbUpdateManagers == null) {
            dbUpdateManagers = Lists.newArrayList(
                    new CategoriesDBUpdateManager(getApplicationContext()),
                    new RegionsDBUpdateManager(getApplicationContext())
            );
        }
        return dbUpdateManagers;
    }

    public I3rdPartyAnalyticsTracker get3rdPartyAnalytics() {
        return getAnalyticsManager().get3rdPartyAnalyticsTracker();
    }

    public ConfigProvider getConfigProvider() {
        return configProvider;
    }

}
