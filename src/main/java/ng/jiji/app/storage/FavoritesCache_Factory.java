package ng.jiji.app.storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FavoritesCache_Factory implements Factory<FavoritesCache> {
  private final Provider<Context> appContextProvider;

  public FavoritesCache_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public FavoritesCache get() {
    return newFavoritesCache(appContextProvider.get());
  }

  public static FavoritesCache_Factory create(Provider<Context> appContextProvider) {
    return new FavoritesCache_Factory(appContextProvider);
  }

  public static FavoritesCache newFavoritesCache(Context appContext) {
    return new FavoritesCache(appContext);
  }
}
