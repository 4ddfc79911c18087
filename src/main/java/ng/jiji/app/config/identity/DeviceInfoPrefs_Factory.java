package ng.jiji.app.config.identity;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceInfoPrefs_Factory implements Factory<DeviceInfoPrefs> {
  private final Provider<Context> appContextProvider;

  public DeviceInfoPrefs_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public DeviceInfoPrefs get() {
    return newDeviceInfoPrefs(appContextProvider.get());
  }

  public static DeviceInfoPrefs_Factory create(Provider<Context> appContextProvider) {
    return new DeviceInfoPrefs_Factory(appContextProvider);
  }

  public static DeviceInfoPrefs newDeviceInfoPrefs(Context appContext) {
    return new DeviceInfoPrefs(appContext);
  }
}
