/*
 * Dagger factory for the ISponsoredAdsManager binding. get() fetches a Context and a
 * ConfigProvider from their providers and passes them through the static proxy to
 * ProvidersModule.provideSponsoredAdsManager. The factory keeps no instance, so each get() call
 * constructs a new manager.
 */
package ng.jiji.app.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ng.jiji.app.config.ConfigProvider;
import ng.jiji.app.monetize.ISponsoredAdsManager;

public final class ProvidersModule_ProvideSponsoredAdsManagerFactory
    implements Factory<ISponsoredAdsManager> {
  private final Provider<Context> appContextProvider;

  private final Provider<ConfigProvider> providerProvider;

  public ProvidersModule_ProvideSponsoredAdsManagerFactory(
      Provider<Context> appContextProvider, Provider<ConfigProvider> providerProvider) {
    this.appContextProvider = appContextProvider;
    this.providerProvider = providerProvider;
  }

  @Override
  public ISponsoredAdsManager get() {
    // The Context comes first and the ConfigProvider second, matching the parameter order of the
    // module method.
    return proxyProvideSponsoredAdsManager(appContextProvider.get(), providerProvider.get());
  }

  public static ProvidersModule_ProvideSponsoredAdsManagerFactory create(
      Provider<Context> appContextProvider, Provider<ConfigProvider> providerProvider) {
    return new ProvidersModule_ProvideSponsoredAdsManagerFactory(appContextProvider, providerProvider);
  }

  public static ISponsoredAdsManager proxyProvideSponsoredAdsManager(Context context,
      ConfigProvider provider) {
    // Throws with the given message if the module method returns null, which keeps null out of the
    // object graph.
    return Preconditions.checkNotNull(ProvidersModule.provideSponsoredAdsManager(context, provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
