/*
 * Stores agent-related values in the private "agent" preferences file. prefs is public, so callers
 * can use the public company keys directly; the class itself only reads and writes the time of the
 * last companies sync.
 */
package ng.jiji.app.config;

import android.content.Context;
import android.content.SharedPreferences;

public class AgentPrefs {

    public static final String PREF_COMPANY_IMAGE_URI = "company_image_uri";
    public static final String PREF_LAST_COMPANY = "last_company";
    public static final String PREF_LAST_COMPANY_ID = "last_company_id";
    public static final String PREF_LAST_COMPANY_REAL_ID = "last_company_real_id";
    private static final String PREF_COMPANIES_SYNC_TIME = "last_companies_refresh_date";

    public static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences("agent", Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when no sync time has ever been saved.
     */
    public static long getCompaniesSynchronizationTime( Context context ) {
        return prefs(context).getLong(PREF_COMPANIES_SYNC_TIME, 0L);
    }

    public static void setCompaniesSynchronizationTime( Context context, long time) {
        prefs(context).edit().putLong(PREF_COMPANIES_SYNC_TIME, time).apply();
    }

}
