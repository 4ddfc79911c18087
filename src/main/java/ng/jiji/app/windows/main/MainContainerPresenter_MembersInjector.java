package ng.jiji.app.windows.main;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import ng.jiji.app.navigation.IRouter;

public final class MainContainerPresenter_MembersInjector implements MembersInjector<MainContainerPresenter> {
  private final Provider<IMainContainerView> viewProvider;

  private final Provider<IRouter> routerProvider;

  private final Provider<Context> appContextProvider;

  public MainContainerPresenter_MembersInjector(Provider<IMainContainerView> viewProvider,
      Provider<IRouter> routerProvider, Provider<Context> appContextProvider) {
    this.viewProvider = viewProvider;
    this.routerProvider = routerProvider;
    this.appContextProvider = appContextProvider;
  }

  public static MembersInjector<MainContainerPresenter> create(
      Provider<IMainContainerView> viewProvider, Provider<IRouter> routerProvider,
      Provider<Context> appContextProvider) {
    return new MainContainerPresenter_MembersInjector(viewProvider, routerProvider, appContextProvider);
  }

  @Override
  public void injectMembers(MainContainerPresenter instance) {
    injectView(instance, viewProvider.get());
    injectRouter(instance, routerProvider.get());
    injectAppContext(instance, appContextProvider.get());
  }

  public static void injectView(MainContainerPresenter instance, IMainContainerView view) {
    instance.view = view;
  }

  public static void injectRouter(MainContainerPresenter instance, IRouter router) {
    instance.router = router;
  }

  public static void injectAppContext(MainContainerPresenter instance, Context appContext) {
    instance.appContext = appContext;
  }
}
