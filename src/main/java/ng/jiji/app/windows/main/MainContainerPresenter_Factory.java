package ng.jiji.app.windows.main;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ng.jiji.app.navigation.IRouter;

public final class MainContainerPresenter_Factory implements Factory<MainContainerPresenter> {
  private final Provider<IMainContainerView> viewProvider;

  private final Provider<IRouter> routerProvider;

  private final Provider<Context> appContextProvider;

  public MainContainerPresenter_Factory(Provider<IMainContainerView> viewProvider,
      Provider<IRouter> routerProvider, Provider<Context> appContextProvider) {
    this.viewProvider = viewProvider;
    this.routerProvider = routerProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public MainContainerPresenter get() {
    MainContainerPresenter instance = new MainContainerPresenter();
    MainContainerPresenter_MembersInjector.injectView(instance, viewProvider.get());
    MainContainerPresenter_MembersInjector.injectRouter(instance, routerProvider.get());
    MainContainerPresenter_MembersInjector.injectAppContext(instance, appContextProvider.get());
    return instance;
  }

  public static MainContainerPresenter_Factory create(Provider<IMainContainerView> viewProvider,
      Provider<IRouter> routerProvider, Provider<Context> appContextProvider) {
    return new MainContainerPresenter_Factory(viewProvider, routerProvider, appContextProvider);
  }

  public static MainContainerPresenter newMainContainerPresenter() {
    return new MainContainerPresenter();
  }
}
