/*
 * Dagger module that wires up analytics and tracking. Interfaces are bound to their concrete
 * trackers, while static provider methods build the third-party SDK entry points and the analytics
 * manager. EventTracker backs both IEventsManager and IEventsLogger, and that same IEventsManager
 * binding is passed into the analytics manager. Providers marked @Singleton create one instance
 * per component, while the unscoped AppsFlyerLib provider runs on every request.
 */
package ng.jiji.app.di;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import ng.jiji.analytics.IAnalyticsManager;
import ng.jiji.analytics.events.IEventsLogger;
import ng.jiji.analytics.events.IEventsManager;
import ng.jiji.analytics.events.uploaders.IUserDefaultsProvider;
import ng.jiji.analytics.impressions.IImpressionsStorage;
import ng.jiji.analytics.impressions.IListingCTRTracker;
import ng.jiji.analytics.impressions.IListingIdProvider;
import ng.jiji.analytics.impressions.ListingCTRTracker;
import ng.jiji.app.LifecycleTracker;
import ng.jiji.app.analytics.AnalyticsManager;
import ng.jiji.app.analytics.events.EventTracker;
import ng.jiji.app.analytics.external.ExternalAnalyticsTracker;
import ng.jiji.app.analytics.impressions.ImpressionsStorage;
import ng.jiji.app.analytics.listings.ListingIdProvider;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.config.identity.IDeviceDataProvider;
import ng.jiji.app.sessions.ISessionManager;
import ng.jiji.app.sessions.SessionManager;
import ng.jiji.app.trackers.AdvertViewsTracker;
import ng.jiji.app.trackers.IAdvertViewsTracker;
import ng.jiji.app.trackers.IScreenViewsTracker;
import ng.jiji.app.trackers.ScreenViewsTracker;
import ng.jiji.utils.lifecycle.ILifecycleCallbacks;
import ng.jiji.utils.lifecycle.LifecycleManager;

@Module
public abstract class EventsModule {

    /**
     * EventTracker is bound to two interfaces; whether both resolve to the same object depends on
     * the scope declared on EventTracker itself.
     */
    @Binds
    abstract IEventsManager provideEventsManager(EventTracker tracker);

    @Binds
    abstract IEventsLogger provideEventsLogger(EventTracker tracker);

    @Binds
    abstract IListingCTRTracker provideListingCtrTracker(ListingCTRTracker service);

    @Binds
    abstract IAdvertViewsTracker provideAdvertViewsTracker(AdvertViewsTracker service);

    @Binds
    abstract IUserDefaultsProvider provideUserDefaultsProvider(Prefs prefs);

    @Binds
    abstract IScreenViewsTracker provideScreenViewsTracker(ScreenViewsTracker service);

    @Binds
    abstract ISessionManager provideSessionManager(SessionManager prefs);

    @Binds
    abstract ILifecycleCallbacks provideLifecycleCallbacks(LifecycleTracker tracker);

    @Binds
    abstract IListingIdProvider provideListingIdGateway(ListingIdProvider provider);

    @Binds
    abstract IImpressionsStorage provideImpressionsStorage(ImpressionsStorage storage);

    /**
     * Singleton, so every consumer in the component receives the same LifecycleManager instance.
     */
    @Singleton
    @Provides
    static LifecycleManager provideLifecycleManager() {
        return new LifecycleManager();
    }

    @Singleton
    @Provides
    static AppEventsLogger provideAppEventsLogger(Context context) {
        return AppEventsLogger.newLogger(context);
    }

    /**
     * Unscoped, but AppsFlyerLib.getInstance returns the SDK's shared instance, so repeated calls
     * yield the same object.
     */
    @Provides
    static AppsFlyerLib provideAppsFlyerLib() {
        return AppsFlyerLib.getInstance();
    }

    @Singleton
    @Provides
    static IAnalyticsManager provideAnalyticsManager(Application app, IDeviceDataProvider deviceDataProvider, IEventsManager eventsManager, AppsFlyerLib appsFlyerLib) {
        // The preferences and the Firebase instance are both obtained from the application-wide
        // context.
        Context context = app.getApplicationContext();
        // Arguments follow the AnalyticsManager constructor order: default shared preferences,
        // device data, a Firebase-backed external tracker, the events manager, then the AppsFlyer
        // SDK.
        return new AnalyticsManager(
                PreferenceManager.getDefaultSharedPreferences(context),
                deviceDataProvider,
                new ExternalAnalyticsTracker(FirebaseAnalytics.getInstance(context)),
                eventsManager,
                appsFlyerLib
        );
    }

}
