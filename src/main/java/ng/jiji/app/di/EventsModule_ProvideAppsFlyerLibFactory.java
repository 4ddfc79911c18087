package ng.jiji.app.di;

import com.appsflyer.AppsFlyerLib;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventsModule_ProvideAppsFlyerLibFactory implements Factory<AppsFlyerLib> {
  private static final EventsModule_ProvideAppsFlyerLibFactory INSTANCE =
      new EventsModule_ProvideAppsFlyerLibFactory();

  @Override
  public AppsFlyerLib get() {
    return proxyProvideAppsFlyerLib();
  }

  public static EventsModule_ProvideAppsFlyerLibFactory create() {
    return INSTANCE;
  }

  public static AppsFlyerLib proxyProvideAppsFlyerLib() {
    return Preconditions.checkNotNull(EventsModule.provideAppsFlyerLib(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
