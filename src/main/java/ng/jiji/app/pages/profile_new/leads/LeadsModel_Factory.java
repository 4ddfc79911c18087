/*
 * Dagger factory for LeadsModel. get() pulls one gateway and one cache from the two providers on
 * each call and passes them, in that order, to a new model's constructor.
 */
package ng.jiji.app.pages.profile_new.leads;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LeadsModel_Factory implements Factory<LeadsModel> {
  private final Provider<ILeadsGateway> gatewayProvider;

  private final Provider<ILeadsCache> cacheProvider;

  public LeadsModel_Factory(Provider<ILeadsGateway> gatewayProvider,
      Provider<ILeadsCache> cacheProvider) {
    this.gatewayProvider = gatewayProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public LeadsModel get() {
    return newLeadsModel(gatewayProvider.get(), cacheProvider.get());
  }

  public static LeadsModel_Factory create(Provider<ILeadsGateway> gatewayProvider,
      Provider<ILeadsCache> cacheProvider) {
    return new LeadsModel_Factory(gatewayProvider, cacheProvider);
  }

  /**
   * Keeps the constructor's argument order (gateway, then cache) in one place, for both get() and
   * direct callers.
   */
  public static LeadsModel newLeadsModel(ILeadsGateway gateway, ILeadsCache cache) {
    return new LeadsModel(gateway, cache);
  }
}
