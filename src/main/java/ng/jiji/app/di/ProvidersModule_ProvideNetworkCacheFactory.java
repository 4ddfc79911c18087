package ng.jiji.app.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ng.jiji.networking.cache.IUrlCache;

public final class ProvidersModule_ProvideNetworkCacheFactory implements Factory<IUrlCache> {
  private final Provider<Context> contextProvider;

  public ProvidersModule_ProvideNetworkCacheFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IUrlCache get() {
    return proxyProvideNetworkCache(contextProvider.get());
  }

  public static ProvidersModule_ProvideNetworkCacheFactory create(Provider<Context> contextProvider) {
    return new ProvidersModule_ProvideNetworkCacheFactory(contextProvider);
  }

  public static IUrlCache proxyProvideNetworkCache(Context context) {
    return Preconditions.checkNotNull(ProvidersModule.provideNetworkCache(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
