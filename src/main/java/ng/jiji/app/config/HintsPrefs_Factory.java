package ng.jiji.app.config;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HintsPrefs_Factory implements Factory<HintsPrefs> {
  private final Provider<Context> cxtProvider;

  public HintsPrefs_Factory(Provider<Context> cxtProvider) {
    this.cxtProvider = cxtProvider;
  }

  @Override
  public HintsPrefs get() {
    return newHintsPrefs(cxtProvider.get());
  }

  public static HintsPrefs_Factory create(Provider<Context> cxtProvider) {
    return new HintsPrefs_Factory(cxtProvider);
  }

  public static HintsPrefs newHintsPrefs(Context cxt) {
    return new HintsPrefs(cxt);
  }
}
