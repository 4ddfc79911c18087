/*
 * Assigns the tracker, view and gateway fields of an existing RouterImpl. It does so either from
 * stored providers through injectMembers, or one field at a time through the static inject methods
 * that RouterImpl_Factory calls. Those fields are package-private, so this class has to live in
 * the same package.
 */
package ng.jiji.app.navigation;

import dagger.MembersInjector;

import javax.inject.Provider;

import ng.jiji.app.trackers.IScreenViewsTracker;
import ng.jiji.app.windows.main.IMainContainerView;

public final class RouterImpl_MembersInjector implements MembersInjector<RouterImpl> {
  private final Provider<IScreenViewsTracker> screenViewsTrackerProvider;

  private final Provider<IMainContainerView> viewProvider;

  private final Provider<RouterGateway> gatewayProvider;

  public RouterImpl_MembersInjector(Provider<IScreenViewsTracker> screenViewsTrackerProvider,
      Provider<IMainContainerView> viewProvider, Provider<RouterGateway> gatewayProvider) {
    this.screenViewsTrackerProvider = screenViewsTrackerProvider;
    this.viewProvider = viewProvider;
    this.gatewayProvider = gatewayProvider;
  }

  public static MembersInjector<RouterImpl> create(
      Provider<IScreenViewsTracker> screenViewsTrackerProvider,
      Provider<IMainContainerView> viewProvider, Provider<RouterGateway> gatewayProvider) {
    return new RouterImpl_MembersInjector(screenViewsTrackerProvider, viewProvider, gatewayProvider);
  }

  @Override
  public void injectMembers(RouterImpl instance) {
    injectScreenViewsTracker(instance, screenViewsTrackerProvider.get());
    injectView(instance, viewProvider.get());
    injectGateway(instance, gatewayProvider.get());
  }

  public static void injectScreenViewsTracker(RouterImpl instance,
      IScreenViewsTracker screenViewsTracker) {
    instance.screenViewsTracker = screenViewsTracker;
  }

  /**
   * Sets the view used for progress, messages and showing pages; until this runs, the router's
   * view is null.
   */
  public static void injectView(RouterImpl instance, IMainContainerView view) {
    instance.view = view;
  }

  public static void injectGateway(RouterImpl instance, RouterGateway gateway) {
    instance.gateway = gateway;
  }
}
