/*
 * Opens the private "schedule" SharedPreferences file through a static accessor taking any
 * Context.
 */
package ng.jiji.app.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPrefs
{

    public static SharedPreferences schedule( Context app )
    {
        return app.getSharedPreferences( "schedule", Context.MODE_PRIVATE );
    }

}
