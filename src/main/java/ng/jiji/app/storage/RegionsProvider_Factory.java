package ng.jiji.app.storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegionsProvider_Factory implements Factory<RegionsProvider> {
  private final Provider<Context> appContextProvider;

  public RegionsProvider_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public RegionsProvider get() {
    return newRegionsProvider(appContextProvider.get());
  }

  public static RegionsProvider_Factory create(Provider<Context> appContextProvider) {
    return new RegionsProvider_Factory(appContextProvider);
  }

  public static RegionsProvider newRegionsProvider(Context appContext) {
    return new RegionsProvider(appContext);
  }
}
