/*
 * Decides whether to announce an app update, using version values from config and a stored marker
 * of the last version announced, so each newer version is offered at most once.
 */
package ng.jiji.app.managers;

import android.content.Context;
import android.content.SharedPreferences;

import ng.jiji.app.JijiApp;
import ng.jiji.app.config.Prefs;
import ng.jiji.utils.texts.TextUtils;

public class UpdateAppManager {

    private static final String LAST_NOTIFIED_VERSION = "last_notified_version";

    public interface UpdateAppRequiredCallback {
        void showNewVersionAvailable(CharSequence versionName, CharSequence releaseNotes);
    }
    
    public static void checkIfNewVersionAvailable(Context context, UpdateAppRequiredCallback listener) {
        try {
            int latestAppVersionCode = JijiApp.app()
                    .getConfigProvider()
                    .getPrefs()
                    .getLatestAvailableAppVersion();
            SharedPreferences settings = Prefs.settings(context);
            // Defaults to 0. For example, a latest code of 490 is announced and stored, and later
            // calls skip it until a code above 490 appears.
            int lastNotifiedVersion = settings.getInt(LAST_NOTIFIED_VERSION, 0);
            // 482 is the version code of this build
            if (482 < latestAppVersionCode && latestAppVersionCode > lastNotifiedVersion) {
                String latestVersionName = JijiApp.app()
                        .getConfigProvider()
                        .getPrefs()
                        .getLatestAvailableVersionName();
                String featuresList = JijiApp.app()
                        .getConfigProvider()
                        .getPrefs()
                        .getLatestVersionUpdateFeatures();

                // Nothing is shown when the name or notes are null or empty, yet the version is
                // still stored below. A newline is placed before each "<br" in the notes.
                if (latestVersionName != null && featuresList != null && !latestVersionName.isEmpty() && !featuresList.isEmpty()){
                    listener.showNewVersionAvailable(
                            TextUtils.html(latestVersionName),
                            TextUtils.html(featuresList.replace("<br", "\n<br"))
                    );
                }

                // Stored whether or not anything was shown.
                settings.edit().putInt(LAST_NOTIFIED_VERSION, latestAppVersionCode).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
