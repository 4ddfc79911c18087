package ng.jiji.app.analytics.impressions;

import android.content.Context;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates ImpressionsStorage through its injected constructor (written by hand in dagger's generated form).
 * Argument order must match that constructor.
 */
public final class ImpressionsStorage_Factory implements Factory<ImpressionsStorage> {
  private final Provider<Context> appContextProvider;

  public ImpressionsStorage_Factory(
      Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ImpressionsStorage get() {
    return newImpressionsStorage(
        appContextProvider.get());
  }

  public static ImpressionsStorage_Factory create(
      Provider<Context> appContextProvider) {
    return new ImpressionsStorage_Factory(appContextProvider);
  }

  public static ImpressionsStorage newImpressionsStorage(Context appContext) {
    return new ImpressionsStorage(appContext);
  }
}
