/*
 * Builds a RouterImpl by calling its empty constructor, then assigns the tracker, view and gateway
 * from their providers through RouterImpl_MembersInjector. Each get call asks the providers for
 * values again and returns a new router whose history starts empty.
 */
package ng.jiji.app.navigation;

import dagger.internal.Factory;

import javax.inject.Provider;

import ng.jiji.app.trackers.IScreenViewsTracker;
import ng.jiji.app.windows.main.IMainContainerView;

public final class RouterImpl_Factory implements Factory<RouterImpl> {
  private final Provider<IScreenViewsTracker> screenViewsTrackerProvider;

  private final Provider<IMainContainerView> viewProvider;

  private final Provider<RouterGateway> gatewayProvider;

  public RouterImpl_Factory(Provider<IScreenViewsTracker> screenViewsTrackerProvider,
      Provider<IMainContainerView> viewProvider, Provider<RouterGateway> gatewayProvider) {
    this.screenViewsTrackerProvider = screenViewsTrackerProvider;
    this.viewProvider = viewProvider;
    this.gatewayProvider = gatewayProvider;
  }

  @Override
  public RouterImpl get() {
    RouterImpl instance = newRouterImpl();
    RouterImpl_MembersInjector.injectScreenViewsTracker(instance, screenViewsTrackerProvider.get());
    RouterImpl_MembersInjector.injectView(instance, viewProvider.get());
    RouterImpl_MembersInjector.injectGateway(instance, gatewayProvider.get());
    return instance;
  }

  public static RouterImpl_Factory create(Provider<IScreenViewsTracker> screenViewsTrackerProvider,
      Provider<IMainContainerView> viewProvider, Provider<RouterGateway> gatewayProvider) {
    return new RouterImpl_Factory(screenViewsTrackerProvider, viewProvider, gatewayProvider);
  }

  /**
   * Creates the router with all injected fields still null.
   */
  public static RouterImpl newRouterImpl() {
    return new RouterImpl();
  }
}
