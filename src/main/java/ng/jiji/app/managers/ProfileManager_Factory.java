/*
 * Supplies ProfileManager instances to Dagger, taking a Context from the stored provider on each
 * get and passing it to the ProfileManager constructor.
 */
package ng.jiji.app.managers;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileManager_Factory implements Factory<ProfileManager> {
  private final Provider<Context> appContextProvider;

  public ProfileManager_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ProfileManager get() {
    // Queries the provider on every call, so each get builds a new ProfileManager.
    return newProfileManager(appContextProvider.get());
  }

  public static ProfileManager_Factory create(Provider<Context> appContextProvider) {
    return new ProfileManager_Factory(appContextProvider);
  }

  /**
   * Builds from a Context already in hand, without going through the provider.
   */
  public static ProfileManager newProfileManager(Context appContext) {
    return new ProfileManager(appContext);
  }
}
