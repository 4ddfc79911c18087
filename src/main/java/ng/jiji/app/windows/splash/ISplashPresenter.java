/*
 * Presenter contract for the splash screen, bound to an ISplashView.
 */
package ng.jiji.app.windows.splash;

import ng.jiji.base.presenter.IBasePresenter;

public interface ISplashPresenter extends IBasePresenter<ISplashView> {
  void present();
  void showSplashScreen();

  void getCookieAndLoadData();
}
