/*
 * Operations the splash presenter drives: choosing a layout, animating, navigating, and showing
 * the retry dialog.
 */
package ng.jiji.app.windows.splash;

import android.content.Context;
import android.content.Intent;

public interface ISplashView {
  void showInitialScreen();
  void showNewYear();
  void showPresentation(boolean skipAnimation);

  Context getApplicationContext();
  IPrecacheTasksListenerView getIPrecacheTasksListenerView();

  void goToUpdateAppActivity();
  void goToMainActivity();
  void showNoConnectionRetryOrCheck();

  Intent getIntent();
}
