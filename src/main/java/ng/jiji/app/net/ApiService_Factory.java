/*
 * Builds ApiService for dependency injection: it holds one Provider for each of the injecting
 * constructor's four arguments, and each get() call reads every provider and constructs a new
 * ApiService. The @Singleton scope is not applied here; any sharing of the instance depends on the
 * component that uses this factory.
 */
package ng.jiji.app.net;

import dagger.internal.Factory;

import javax.inject.Provider;

import ng.jiji.app.config.ConfigProvider;
import ng.jiji.app.net.cookies.ICookieStore;
import ng.jiji.networking.cache.IUrlCache;
import ng.jiji.networking.requests.IUrlPreprocessor;

public final class ApiService_Factory implements Factory<ApiService> {
  private final Provider<IUrlCache> cacheProvider;

  private final Provider<ICookieStore> cookieStoreProvider;

  private final Provider<ConfigProvider> configProvider;

  private final Provider<IUrlPreprocessor> urlPreprocessorProvider;

  public ApiService_Factory(
      Provider<IUrlCache> cacheProvider,
      Provider<ICookieStore> cookieStoreProvider,
      Provider<ConfigProvider> configProvider,
      Provider<IUrlPreprocessor> urlPreprocessorProvider) {
    this.cacheProvider = cacheProvider;
    this.cookieStoreProvider = cookieStoreProvider;
    this.configProvider = configProvider;
    this.urlPreprocessorProvider = urlPreprocessorProvider;
  }

  /**
   * Calls each provider anew on every call, so any unscoped dependency is also created again.
   */
  @Override
  public ApiService get() {
    return newApiService(
        cacheProvider.get(),
        cookieStoreProvider.get(),
        configProvider.get(),
        urlPreprocessorProvider.get());
  }

  public static ApiService_Factory create(
      Provider<IUrlCache> cacheProvider,
      Provider<ICookieStore> cookieStoreProvider,
      Provider<ConfigProvider> configProvider,
      Provider<IUrlPreprocessor> urlPreprocessorProvider) {
    return new ApiService_Factory(cacheProvider, cookieStoreProvider, configProvider, urlPreprocessorProvider);
  }

  /**
   * Lets code build the service directly from ready-made dependencies, without any providers.
   */
  public static ApiService newApiService(IUrlCache cache, ICookieStore cookieStore,
      ConfigProvider config, IUrlPreprocessor urlPreprocessor) {
    return new ApiService(cache, cookieStore, config, urlPreprocessor);
  }
}
