/*
 * Dagger module that maps the app's networking, storage, identity and scheduling interfaces onto
 * concrete classes, plus two provider methods that build the network cache and the sponsored ads
 * manager directly. DeviceInfoPrefs serves both the device ID and device data interfaces, and
 * RegionsProvider serves both the regions-list and single-region interfaces. The two provider
 * methods are @Singleton, so each builds one instance per component.
 */
package ng.jiji.app.di;

import android.content.Context;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import ng.jiji.app.config.ConfigProvider;
import ng.jiji.app.config.identity.DeviceInfoPrefs;
import ng.jiji.app.config.identity.IDeviceDataProvider;
import ng.jiji.app.config.identity.IDeviceIDProvider;
import ng.jiji.app.monetize.ISponsoredAdsManager;
import ng.jiji.app.monetize.SponsoredAdsManager;
import ng.jiji.app.net.ApiService;
import ng.jiji.app.net.UrlPreprocessor;
import ng.jiji.app.net.cookies.ICookieStore;
import ng.jiji.app.net.cookies.PrefsCookieStore;
import ng.jiji.app.service.alarms.IJobsScheduler;
import ng.jiji.app.service.alarms.JobsManager;
import ng.jiji.app.storage.CategoriesProvider;
import ng.jiji.app.storage.FavoritesCache;
import ng.jiji.app.storage.RegionsProvider;
import ng.jiji.app.storage.interfaces.IFavoritesCache;
import ng.jiji.categories.providers.ICategoriesProvider;
import ng.jiji.networking.builder.IApiHttpService;
import ng.jiji.networking.cache.IUrlCache;
import ng.jiji.networking.cache.NetworkCache;
import ng.jiji.networking.requests.IUrlPreprocessor;
import ng.jiji.regions.providers.IRegionProvider;
import ng.jiji.regions.providers.IRegionsProvider;

import org.json.JSONObject;

@Module
public abstract class ProvidersModule {

    @Binds
    abstract IApiHttpService provideApiService(ApiService apiService);

    /**
     * Scoped, so a single NetworkCache built on the injected Context is shared by every user of
     * IUrlCache.
     */
    @Singleton
    @Provides
    static IUrlCache provideNetworkCache(Context context) {
        return new NetworkCache(context);
    }

    @Binds
    abstract IUrlPreprocessor provideUrlPreprocessor(UrlPreprocessor urlPreprocessor);

    @Binds
    abstract ICategoriesProvider provideCategoriesProvider(CategoriesProvider cookieGateway);

    /**
     * DeviceInfoPrefs is bound to two interfaces; both resolve to the same instance only if
     * DeviceInfoPrefs is itself scoped.
     */
    @Binds
    abstract IDeviceIDProvider provideDeviceIDProvider(DeviceInfoPrefs deviceInfoPrefs);

    @Binds
    abstract IDeviceDataProvider provideDeviceDataProvider(DeviceInfoPrefs deviceInfoPrefs);

    @Binds
    abstract ICookieStore provideCookiesProvider(PrefsCookieStore cookiesProvider);

    /**
     * RegionsProvider is likewise bound to two interfaces, the regions list and the single region,
     * following the same scoping rule.
     */
    @Binds
    abstract IRegionsProvider provideRegionsProvider(RegionsProvider regionsProvider);

    @Binds
    abstract IRegionProvider provideRegionProvider(RegionsProvider regionsProvider);

    @Binds
    abstract IJobsScheduler provideJobsScheduler(JobsManager jobsManager);

    /**
     * The favorites cache is bound with JSONObject as its type argument, so consumers must request
     * IFavoritesCache<JSONObject> exactly.
     */
    @Binds
    abstract IFavoritesCache<JSONObject> provideFavoritesCache(FavoritesCache favoritesCache);

    @Singleton
    @Provides
    static ISponsoredAdsManager provideSponsoredAdsManager(Context context, ConfigProvider provider) {
        return new SponsoredAdsManager(context, provider);
    }

}
