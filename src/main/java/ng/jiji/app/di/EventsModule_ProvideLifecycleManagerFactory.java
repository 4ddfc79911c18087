package ng.jiji.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ng.jiji.utils.lifecycle.LifecycleManager;

public final class EventsModule_ProvideLifecycleManagerFactory implements Factory<LifecycleManager> {
  private static final EventsModule_ProvideLifecycleManagerFactory INSTANCE =
      new EventsModule_ProvideLifecycleManagerFactory();

  @Override
  public LifecycleManager get() {
    return proxyProvideLifecycleManager();
  }

  public static EventsModule_ProvideLifecycleManagerFactory create() {
    return INSTANCE;
  }

  public static LifecycleManager proxyProvideLifecycleManager() {
    return Preconditions.checkNotNull(EventsModule.provideLifecycleManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
