/*
 * Supplies UserHistory instances to Dagger. get takes a Context from the held provider and passes
 * it to newUserHistory, which constructs a new UserHistory on every call.
 */
package ng.jiji.app.storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserHistory_Factory implements Factory<UserHistory> {
  private final Provider<Context> appContextProvider;

  public UserHistory_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public UserHistory get() {
    return newUserHistory(appContextProvider.get());
  }

  public static UserHistory_Factory create(Provider<Context> appContextProvider) {
    return new UserHistory_Factory(appContextProvider);
  }

  public static UserHistory newUserHistory(Context appContext) {
    return new UserHistory(appContext);
  }
}
