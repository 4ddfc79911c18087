package ng.jiji.app.sessions;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionManager_Factory implements Factory<SessionManager> {
  private final Provider<Application> appProvider;

  public SessionManager_Factory(Provider<Application> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public SessionManager get() {
    return newSessionManager(appProvider.get());
  }

  public static SessionManager_Factory create(Provider<Application> appProvider) {
    return new SessionManager_Factory(appProvider);
  }

  public static SessionManager newSessionManager(Application app) {
    return new SessionManager(app);
  }
}
