package ng.jiji.app.net.cookies;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrefsCookieStore_Factory implements Factory<PrefsCookieStore> {
  private final Provider<Context> contextProvider;

  public PrefsCookieStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PrefsCookieStore get() {
    return newPrefsCookieStore(contextProvider.get());
  }

  public static PrefsCookieStore_Factory create(Provider<Context> contextProvider) {
    return new PrefsCookieStore_Factory(contextProvider);
  }

  public static PrefsCookieStore newPrefsCookieStore(Context context) {
    return new PrefsCookieStore(context);
  }
}
