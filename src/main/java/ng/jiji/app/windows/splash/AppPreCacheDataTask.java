/*
 * Loads startup data on a background thread while the splash screen is shown, then tells the view
 * to move on. doInBackground runs its stages in order: config, categories, regions and their
 * relations, flags when none are stored, the device profile lookup, and premium badge values.
 * Before each stage it publishes a text resource and a percent. onProgressUpdate and onPostExecute
 * run on the UI thread and reach the view only through a weak reference. The whole run is padded
 * with a sleep so it lasts at least minLoadTime.
 */
package ng.jiji.app.windows.splash;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.config.ConfigProvider;
import ng.jiji.app.config.HintsPrefs;
import ng.jiji.app.config.identity.IDeviceIDProvider;
import ng.jiji.app.storage.managers.CategoriesDBUpdateManager;
import ng.jiji.app.storage.managers.RegionsDBUpdateManager;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

class AppPreCacheDataTask extends AsyncTask<Void, Integer, Boolean> {

  /**
   * Minimum total run time in milliseconds. SplashPresenter overrides it through withMinLoadTime.
   */
  private long minLoadTime = 2900L;

  /**
   * Weak references do not keep the view or context from being collected, so either get() may
   * return null.
   */
  private WeakReference<IPrecacheTasksListenerView> viewRef;
  private WeakReference<Context> appContextRef;

  AppPreCacheDataTask(IPrecacheTasksListenerView view) {
    viewRef = new WeakReference<>(view);
    appContextRef = new WeakReference<>(view.getApplicationContext());
  }

  /**
   * Call before execute, because doInBackground reads the value. Returns this so it can be
   * chained.
   */
  AppPreCacheDataTask withMinLoadTime(long delay) {
    minLoadTime = delay;
    return this;
  }

  /**
   * Each publishProgress passes two Integers: a string resource id and a percent. onProgressUpdate
   * reads them as values[0] and values[1].
   */
  @Override
  protected Boolean doInBackground(Void... voids) {
    Context context = appContextRef.get();

    // Timing starts before the first stage, so the padding below covers all loading work.
    long timerStart = System.currentTimeMillis();

    // Config
    publishProgress(R.string.loading_config, 10);
    ConfigProvider provider = JijiApp.app().getConfigProvider();
    // run() is called directly, so the config update finishes on this thread before the categories
    // stage starts.
    provider.createUpdateTask(provider.getPrefs().getConfigHash()).run();

    // Categories
    publishProgress(R.string.loading_categories, 25);
    new CategoriesDBUpdateManager(context).createUpdateDataTask().run();

    // regions
    publishProgress(R.string.loading_regions, 50);
    new RegionsDBUpdateManager(context).createUpdateDataTask().run();
    try {
      // A failure here is only printed, and loading goes on to the flags stage.
      JijiApp.app().getRegionsProvider().precacheAllRelations();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // flags
    publishProgress(R.string.loading_settings, 75);
    String xFlags = JijiApp.app().getCookieStore().getXFlagsHash();
    // Runs only when no flags hash is stored. The literal placeholder is saved before the request,
    // and a failed request is printed and ignored.
    if (xFlags == null || xFlags.isEmpty()) {
      JijiApp.app().getCookieStore().updateXFlags("empty[]");
      try {
        JijiApp.app().getApi().flagsNew(JijiApp.app().getApi().dontHandleResult());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    try {
      HintsPrefs hintsPrefs = JijiApp.app().getHintsPrefs();
      // The device lookup happens only while the profile is UNKNOWN. Any response other than 404
      // or an "ok" status leaves it UNKNOWN, so a later run asks again.
      if (hintsPrefs.getDeviceProfile() == HintsPrefs.JijiDeviceProfile.UNKNOWN) {
        IDeviceIDProvider idProvider = JijiApp.app().getDeviceIDProvider();
        NetworkResponse<JSONObject> response = JijiApp.app().getApi().getDeviceInfo(
            idProvider.getDeviceAdvertisingId(),
            idProvider.getDeviceAndroidId()
        );
        if (response.getStatusCode() == 404) {
          // No such device in the system, i.e. this device is new
          hintsPrefs.setDeviceProfile(HintsPrefs.JijiDeviceProfile.NEW_DEVICE);
        } else if (response.isSuccess() && response.getResult() != null && "ok".equals(
            JSON.optString(response.getResult(), "status"))) {
          // A missing is_old counts as true, giving OLD_DEVICE.
          hintsPrefs.setDeviceProfile(response.getResult().optBoolean("is_old", true)
              ? HintsPrefs.JijiDeviceProfile.OLD_DEVICE
              : HintsPrefs.JijiDeviceProfile.NEW_DEVICE);
          boolean isSeller = response.getResult().optBoolean("is_seller", false);
          boolean isBuyer = response.getResult().optBoolean("is_buyer", false);
          // Both flags true gives BUYER_AND_SELLER and neither gives UNKNOWN. For example,
          // is_seller false with is_buyer true gives BUYER.
          if (isSeller) {
            if (isBuyer) {
              hintsPrefs.setUserType(HintsPrefs.UserAppUsageType.BUYER_AND_SELLER);
            } else {
              hintsPrefs.setUserType(HintsPrefs.UserAppUsageType.SELLER);
            }
          } else {
            if (isBuyer) {
              hintsPrefs.setUserType(HintsPrefs.UserAppUsageType.BUYER);
            } else {
              hintsPrefs.setUserType(HintsPrefs.UserAppUsageType.UNKNOWN);
            }
          }
        }
      }
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      e.printStackTrace();
    }

    // Resource id 0 makes SplashLayout clear its message text while the progress moves to 85.
    publishProgress(0, 85);

    JijiApp.app().getPremiumBadgeManager().ensureBadgeValuesReady();

    // pause that provides splash for at least some time
    long elapsed = System.currentTimeMillis() - timerStart;
    // For example, with minLoadTime 2900 and 1200 ms spent loading, the thread sleeps 1700 ms. If
    // loading took longer, there is no sleep.
    if (elapsed < minLoadTime) {
      try {
        Thread.sleep(minLoadTime - elapsed);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Always true. onPostExecute does not read the result.
    return true;
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    super.onProgressUpdate(values);
    try {
      // If the view has been collected, get() returns null and the resulting exception is caught
      // and printed.
      viewRef.get().showProgressMessage(values[0], values[1]);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onPostExecute(Boolean result) {
    try {
      viewRef.get().onDataLoadingCompleted();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
