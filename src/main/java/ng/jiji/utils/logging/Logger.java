package ng.jiji.utils.logging;

import android.util.Log;

/**
 * Debug logging through android.util.Log.
 */
public class Logger {

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }
}
