/*
 * Supplies PremiumBadgesProvider instances to Dagger. get takes a Context from the held provider
 * and passes it to the static newPremiumBadgesProvider, so each call builds a new instance, while
 * create and the constructor only store the Context provider.
 */
package ng.jiji.app.storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PremiumBadgesProvider_Factory implements Factory<PremiumBadgesProvider> {
  private final Provider<Context> appContextProvider;

  public PremiumBadgesProvider_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public PremiumBadgesProvider get() {
    return newPremiumBadgesProvider(appContextProvider.get());
  }

  public static PremiumBadgesProvider_Factory create(Provider<Context> appContextProvider) {
    return new PremiumBadgesProvider_Factory(appContextProvider);
  }

  public static PremiumBadgesProvider newPremiumBadgesProvider(Context appContext) {
    return new PremiumBadgesProvider(appContext);
  }
}
