/*
 * Keeps one boolean flag in the private "remote_notifications" preferences file, recording whether
 * the notification cache is synchronized; the getter and setter both reopen the file through
 * prefs.
 */
package ng.jiji.app.config;

import android.content.Context;
import android.content.SharedPreferences;

public class RemoteNotificationPrefs
{

    private static final String SHARED_NAME = "remote_notifications";
    public static SharedPreferences prefs( Context app )
    {
        return app.getSharedPreferences( SHARED_NAME, Context.MODE_PRIVATE );
    }

    private static final String NOTIFICATIONS_CACHE_STATE_SYNCHRONIZED =
            "notifications_cache_state_synchronized";
    /**
     * Reads false when the flag was never written, so a fresh install counts as unsynchronized.
     */
    public static boolean getCacheState( Context app )
    {
        return prefs( app ).getBoolean( NOTIFICATIONS_CACHE_STATE_SYNCHRONIZED, false );
    }
    public static void setCacheState( Context app, boolean state )
    {
        prefs( app ).edit().putBoolean( NOTIFICATIONS_CACHE_STATE_SYNCHRONIZED, state ).apply();
    }

}
