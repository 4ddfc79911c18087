/*
 * Decides at launch whether the app must update, whether a cookie and flags must be fetched first,
 * and then starts the splash animation and data preload. present leads to setContentOrMoveForward,
 * which checks the unsupported version, then the stored cookie and flags. A missing cookie goes
 * through getCookieAndLoadData, which requests flags and on success runs showSplashAndLoadData.
 * The view field is the only link back to the activity, and onViewInactive clears it so later
 * steps do nothing.
 */
package ng.jiji.app.windows.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.net.cookies.ICookieStore;
import ng.jiji.utils.interfaces.Status;

public class SplashPresenter implements ISplashPresenter {

  /**
   * Launch count key read from the default shared preferences.
   */
  private static final String PREF_LAUNCHES = "total_launches";

  /**
   * Minimum splash durations in milliseconds, chosen in showSplashAndLoadData.
   */
  private static final long DEFAULT_OLD_USER_DELAY = 500L;
  private static final long DEFAULT_FIRST_TIME_USER_DELAY = 2900L;

  private ISplashView view;
  private Context appContext;

  SplashPresenter(ISplashView view) {
    this.view = view;
    appContext = view.getApplicationContext();
  }

  @Override
  public void onViewActive(ISplashView view) {
    this.view = view;
    if (appContext == null) appContext = view.getApplicationContext();
  }

  @Override
  public void present() {
    setContentOrMoveForward();
  }

  @Override
  public void onViewInactive() {
    view = null;
  }

  private void setContentOrMoveForward() {
    // unsupported app version: force update; otherwise show splash and load data if needed
    if (view != null) {
      // Compared with the configured limit: if the limit is 482 or higher, the user is sent to the
      // update screen.
      int appVersion = 482;
      int appUnsupportedVersion = JijiApp.app().getConfigProvider().getPrefs().getAppUnsupportedVersion();
      if (appVersion <= appUnsupportedVersion) {
        view.goToUpdateAppActivity();
        return;
      }

      ICookieStore store = JijiApp.app().getCookieStore();
      String cookies = store.getCookiesString();
      String xFlags = store.getXFlagsHash();
      // A cookie string counts only if it contains "app=". Without one, flags are requested before
      // loading.
      if (cookies != null && !cookies.isEmpty() && cookies.contains("app=")) {
        if (xFlags != null && !xFlags.isEmpty()) {
          boolean shouldShowSplash = checkIfShouldShowSplash();
          if (shouldShowSplash) {
            showSplashScreen();
            showSplashAndLoadData();
          } else {
            view.goToMainActivity();
          }
        } else {
          showSplashScreen();
          showSplashAndLoadData();
        }
      } else {

        showSplashScreen();
        getCookieAndLoadData();

        JijiApp.app().getEventsManager().log(
            Event.NoCookies.INSTANCE
        );
      }
    }
  }

  /**
   * Always shows the splash screen.
   */
  private boolean checkIfShouldShowSplash() {
    return true;
  }

  @Override
  public void showSplashScreen() {
    // No null check, so call only while a view is attached.
    view.showInitialScreen();
  }

  private void initTests() {
  }

  @Override
  public void getCookieAndLoadData() {
    if (view != null) {
      // On error, the retry dialog is shown only if the view is still reachable. On success,
      // showSplashAndLoadData itself checks that the view is still attached.
      WeakReference<ISplashView> ref = new WeakReference<>(view);
      JijiApp.app().getApi().flagsNew((response, status) -> {
        if (status == Status.S_ERROR) {
          ISplashView view = ref.get();
          if (view != null) {
            view.showNoConnectionRetryOrCheck();
          }
        } else {
          showSplashAndLoadData();
        }
      });
    }
  }

  private void showSplashAndLoadData() {
    if (view != null) {
      long delay = DEFAULT_FIRST_TIME_USER_DELAY;
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
      // More than two stored launches shortens the minimum to 500 ms. For example, 3 launches
      // gives 500, while 0 gives 2900.
      if (prefs.getInt(PREF_LAUNCHES, 0) > 2) {
        delay = DEFAULT_OLD_USER_DELAY;
      }

      // The task starts first, then the entrance animation plays while it loads.
      new AppPreCacheDataTask(view.getIPrecacheTasksListenerView())
          .withMinLoadTime(delay)
          .execute();
      view.showPresentation(false);
    }
  }
}
