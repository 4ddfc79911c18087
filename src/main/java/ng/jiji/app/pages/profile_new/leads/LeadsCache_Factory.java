/*
 * Dagger factory that builds LeadsCache instances from an injected Context provider. get() asks
 * the provider for a Context and constructs a new cache on every call.
 */
package ng.jiji.app.pages.profile_new.leads;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LeadsCache_Factory implements Factory<LeadsCache> {
  private final Provider<Context> contextProvider;

  public LeadsCache_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LeadsCache get() {
    return newLeadsCache(contextProvider.get());
  }

  public static LeadsCache_Factory create(Provider<Context> contextProvider) {
    return new LeadsCache_Factory(contextProvider);
  }

  /**
   * Static path that lets callers build a cache without a factory instance.
   */
  public static LeadsCache newLeadsCache(Context context) {
    return new LeadsCache(context);
  }
}
