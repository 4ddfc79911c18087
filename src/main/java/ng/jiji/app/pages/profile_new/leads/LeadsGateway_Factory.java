/*
 * Dagger factory for LeadsGateway. get() pulls an IApiHttpService from the injected provider on
 * each call and wraps it in a newly constructed gateway.
 */
package ng.jiji.app.pages.profile_new.leads;

import dagger.internal.Factory;

import javax.inject.Provider;

import ng.jiji.networking.builder.IApiHttpService;

public final class LeadsGateway_Factory implements Factory<LeadsGateway> {
  private final Provider<IApiHttpService> apiServiceProvider;

  public LeadsGateway_Factory(Provider<IApiHttpService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public LeadsGateway get() {
    return newLeadsGateway(apiServiceProvider.get());
  }

  public static LeadsGateway_Factory create(Provider<IApiHttpService> apiServiceProvider) {
    return new LeadsGateway_Factory(apiServiceProvider);
  }

  /**
   * Static constructor path, usable when the API service is already at hand.
   */
  public static LeadsGateway newLeadsGateway(IApiHttpService apiService) {
    return new LeadsGateway(apiService);
  }
}
