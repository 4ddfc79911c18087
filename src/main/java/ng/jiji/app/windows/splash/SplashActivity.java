/*
 * Splash screen activity that hands startup decisions to SplashPresenter and carries them out as
 * ISplashView. It also receives AppPreCacheDataTask progress as IPrecacheTasksListenerView. The
 * last progress text and value are kept in fields so they can be shown again after a configuration
 * change. Every path away from the screen (main, buyer/seller choice, update) detaches and drops
 * the presenter, dismisses any dialog, then starts the next activity and finishes. Once the
 * presenter is dropped, later callbacks and configuration changes do nothing.
 */
package ng.jiji.app.windows.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.config.HintsPrefs;
import ng.jiji.app.pages.info.NetworkDiagnosticsPage;
import ng.jiji.app.windows.BuyerOrSellerActivity;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.app.windows.UpdateAppActivity;

public class SplashActivity extends Activity
    implements ISplashView,
    DialogInterface.OnCancelListener,
    IPrecacheTasksListenerView
{

  /**
   * Request code that matches the diagnostics page result in onActivityResult.
   */
  private static final int REQUEST_CODE_DIAGNOSTICS = 3561;

  private SplashLayout splashLayout;

  private Dialog activeDialog;
  private ISplashPresenter splashPresenter;

  private int progress;
  private int progressText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The presenter is created first and started only after super.onCreate. The phone orientation
    // lock is requested in between.
    splashPresenter = new SplashPresenter(this);
    try {
      if (getResources().getBoolean(R.bool.is_phone_not_tablet)) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onCreate(savedInstanceState);
    splashPresenter.present();
  }

  @Override
  public void showInitialScreen() {
    // splashLayout is reassigned every time the layout is inflated, so it always points at the
    // current content.
    setContentView(R.layout.activity_splash);
    splashLayout = findViewById(R.id.splash_view);
  }

  @Override
  public void showNewYear() {
    setContentView(R.layout.activity_splash_new_year);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_CODE_DIAGNOSTICS:
        // Any return from diagnostics retries the cookie and data load, whatever the result code.
        splashPresenter.getCookieAndLoadData();
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override
  public void showPresentation(boolean skipAnimation) {
    // Resets the stored progress. The new year layout has no splash_view, so splashLayout may be
    // null.
    progress = 0;
    if (splashLayout != null) {
      splashLayout.showSplash(this, skipAnimation);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // presenter is released once we navigated away
    if (splashPresenter == null) {
      return;
    }

    // Inflates the layout again and puts the last message back on the new SplashLayout.
    splashPresenter.showSplashScreen();
    // redisplay progress
    showProgressMessage(progressText, progress);
  }

  public void showProgressMessage(int progressText, int progress) {
    // Updates after finishing are ignored. Only the text is displayed, while the percent is kept
    // for redisplay.
    if (isFinishing()) return;
    this.progressText = progressText;
    if (splashLayout != null) {
      splashLayout.displayProgressText(progressText);
    }
    this.progress = progress;
  }

  public void onDataLoadingCompleted() {
    // Resource id 0 clears the message before navigation.
    showProgressMessage(0, 99);
    goToMainActivity();
  }

  public void goToMainActivity() {
    HintsPrefs hintsPrefs = JijiApp.app().getHintsPrefs();
    // A new device with no known usage type goes to BuyerOrSellerActivity. Every other combination
    // goes to JijiActivity.
    if (hintsPrefs.getDeviceProfile() == HintsPrefs.JijiDeviceProfile.NEW_DEVICE
        && hintsPrefs.getUserType() == HintsPrefs.UserAppUsageType.UNKNOWN) {

      Intent intent = new Intent(this, BuyerOrSellerActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      if (splashPresenter != null) {
        // Detaching sets the presenter's view to null, so a pending flags callback or retry no
        // longer reaches this activity.
        splashPresenter.onViewInactive();
        splashPresenter = null;
      }
      dismissDialogs();
      startActivity(intent);
      finish();
    } else {
      startMainActivity();
    }
  }

  private void startMainActivity() {
    Intent intent = new Intent(this, JijiActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    if (splashPresenter != null) {
      splashPresenter.onViewInactive();
      splashPresenter = null;
    }
    dismissDialogs();
    startActivity(intent);
    finish();
  }

  @Override
  public void goToUpdateAppActivity() {
    Intent intent = new Intent(this, UpdateAppActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    if (splashPresenter != null) {
      splashPresenter.onViewInactive();
      splashPresenter = null;
    }
    dismissDialogs();
    startActivity(intent);
    finish();
  }

  private void goToNetworkDiagnosticsPage() {
    dismissDialogs();
    // Started for a result so that returning from diagnostics triggers a retry in
    // onActivityResult.
    startActivityForResult(
        new Intent(this, NetworkDiagnosticsPage.class),
        REQUEST_CODE_DIAGNOSTICS
    );
  }

  private void dismissDialogs() {
    if (activeDialog != null) {
      try {
        if (activeDialog.isShowing()) {
          activeDialog.dismiss();
        }
        // Cleared so a later call does not dismiss the same dialog again.
        activeDialog = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void showNoConnectionRetryOrCheck() {
    try {
      // The dialog is kept in activeDialog so navigation can dismiss it. Retry does nothing once
      // the presenter has been dropped.
      activeDialog = SmallDialogs.showAlertWithLayout(
          this,
          R.layout.dialog_no_connection_retry_check,
          new int[]{R.id.but_retry, R.id.but_diagnostics},
          v -> {
            switch (v.getId()) {
              case R.id.but_retry:
                if (splashPresenter != null) {
                  splashPresenter.getCookieAndLoadData();
                }
                break;
              case R.id.but_diagnostics:
                goToNetworkDiagnosticsPage();
                break;
            }
          }
      );
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
  }

  @Override
  protected void onDestroy() {
    // Detaches here too, for when the activity is destroyed without navigating.
    if (splashPresenter != null) {
      splashPresenter.onViewInactive();
      splashPresenter = null;
    }
    super.onDestroy();
  }

  @Override
  public IPrecacheTasksListenerView getIPrecacheTasksListenerView() {
    // The activity itself receives preload progress.
    return this;
  }
}
