package ng.jiji.app.api;

import dagger.internal.Factory;

import javax.inject.Provider;

import ng.jiji.networking.builder.IApiHttpService;

public final class Api_Factory implements Factory<Api> {
  private final Provider<? extends IApiHttpService> httpServiceProvider;

  public Api_Factory(Provider<? extends IApiHttpService> httpServiceProvider) {
    this.httpServiceProvider = httpServiceProvider;
  }

  @Override
  public Api get() {
    return newApi(httpServiceProvider.get());
  }

  public static Api_Factory create(Provider<? extends IApiHttpService> httpServiceProvider) {
    return new Api_Factory(httpServiceProvider);
  }

  public static Api newApi(IApiHttpService httpService) {
    return new Api(httpService);
  }
}
