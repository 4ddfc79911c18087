package ng.jiji.app.net;

import dagger.internal.Factory;

import javax.inject.Provider;

import ng.jiji.app.config.ConfigProvider;

public final class UrlPreprocessor_Factory implements Factory<UrlPreprocessor> {
  private final Provider<ConfigProvider> configProvider;

  public UrlPreprocessor_Factory(Provider<ConfigProvider> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public UrlPreprocessor get() {
    return newUrlPreprocessor(configProvider.get());
  }

  public static UrlPreprocessor_Factory create(Provider<ConfigProvider> configProvider) {
    return new UrlPreprocessor_Factory(configProvider);
  }

  public static UrlPreprocessor newUrlPreprocessor(ConfigProvider configProvider) {
    return new UrlPreprocessor(configProvider);
  }
}
