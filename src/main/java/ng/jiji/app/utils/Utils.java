package ng.jiji.app.utils;

import android.util.Log;

/**
 * The app's debug log.
 */
public final class Utils {

    private static final String TAG = "jiji";

    private Utils() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
