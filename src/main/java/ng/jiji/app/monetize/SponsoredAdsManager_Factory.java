/*
 * Dagger factory for SponsoredAdsManager. It holds providers for the app context and the
 * ConfigProvider and resolves both each time get is called. It then passes them to the
 * constructor. Any singleton scoping is applied by the component that uses this factory, not here.
 */
package ng.jiji.app.monetize;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ng.jiji.app.config.ConfigProvider;

public final class SponsoredAdsManager_Factory implements Factory<SponsoredAdsManager> {
  private final Provider<Context> appContextProvider;

  private final Provider<ConfigProvider> configProvider;

  public SponsoredAdsManager_Factory(
      Provider<Context> appContextProvider,
      Provider<ConfigProvider> configProvider) {
    this.appContextProvider = appContextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public SponsoredAdsManager get() {
    // Both providers are queried on every call, in constructor argument order.
    return newSponsoredAdsManager(appContextProvider.get(), configProvider.get());
  }

  public static SponsoredAdsManager_Factory create(
      Provider<Context> appContextProvider,
      Provider<ConfigProvider> configProvider) {
    return new SponsoredAdsManager_Factory(appContextProvider, configProvider);
  }

  /**
   * Static entry point that builds the manager directly from already-resolved dependencies.
   */
  public static SponsoredAdsManager newSponsoredAdsManager(Context appContext,
      ConfigProvider configProvider) {
    return new SponsoredAdsManager(appContext, configProvider);
  }
}
