package ng.jiji.app.config;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigProvider_Factory implements Factory<ConfigProvider> {
  private final Provider<Context> contextProvider;

  public ConfigProvider_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ConfigProvider get() {
    return newConfigProvider(contextProvider.get());
  }

  public static ConfigProvider_Factory create(Provider<Context> contextProvider) {
    return new ConfigProvider_Factory(contextProvider);
  }

  public static ConfigProvider newConfigProvider(Context context) {
    return new ConfigProvider(context);
  }
}
