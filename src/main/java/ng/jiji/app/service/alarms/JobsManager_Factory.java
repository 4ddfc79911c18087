package ng.jiji.app.service.alarms;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates JobsManager through its injected constructor.
 */
public final class JobsManager_Factory implements Factory<JobsManager> {
  private final Provider<Context> contextProvider;

  public JobsManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public JobsManager get() {
    return newJobsManager(contextProvider.get());
  }

  public static JobsManager_Factory create(Provider<Context> contextProvider) {
    return new JobsManager_Factory(contextProvider);
  }

  public static JobsManager newJobsManager(Context context) {
    return new JobsManager(context);
  }
}
