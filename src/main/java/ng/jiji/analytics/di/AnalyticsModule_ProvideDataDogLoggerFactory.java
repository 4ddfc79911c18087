/*
 * Dagger factory that supplies an IDataDogLogger by calling the module's provideDataDogLogger with
 * a Context taken from the injected provider. It calls the module again on every get call.
 */
package ng.jiji.analytics.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ng.jiji.analytics.datadog.IDataDogLogger;

public final class AnalyticsModule_ProvideDataDogLoggerFactory implements Factory<IDataDogLogger> {
  private final AnalyticsModule module;

  private final Provider<Context> contextProvider;

  public AnalyticsModule_ProvideDataDogLoggerFactory(AnalyticsModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public IDataDogLogger get() {
    return proxyProvideDataDogLogger(module, contextProvider.get());
  }

  public static AnalyticsModule_ProvideDataDogLoggerFactory create(AnalyticsModule module,
      Provider<Context> contextProvider) {
    return new AnalyticsModule_ProvideDataDogLoggerFactory(module, contextProvider);
  }

  /**
   * Throws a NullPointerException with the given message if the module method returns null,
   * because the provider method is not marked nullable.
   */
  public static IDataDogLogger proxyProvideDataDogLogger(AnalyticsModule instance,
      Context context) {
    return Preconditions.checkNotNull(instance.provideDataDogLogger(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
