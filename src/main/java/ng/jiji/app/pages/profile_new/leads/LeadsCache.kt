/*
 * Keeps the profile leads stats in the "leads" preferences as one JSON string under the "stats"
 * key. LeadsInfoResponse converts the stats both ways. loadStats can return null.
 */
package ng.jiji.app.pages.profile_new.leads

import android.content.Context

import javax.inject.Inject

import jiji.ng.core_di.qualifier.AppContext

import ng.jiji.app.config.BasePrefs

class LeadsCache @Inject constructor(@AppContext context: Context) : BasePrefs(context, "leads"),
    ILeadsCache {

    override fun loadStats(): ProfileLeadsStats? {
        return getJSONObject(KEY_STATS)?.let(LeadsInfoResponse.Companion::parseProfileStats)
    }

    override fun saveStats(stats: ProfileLeadsStats) {
        edit().putString(
            KEY_STATS,
            LeadsInfoResponse.toJSON(stats).toString()
        ).apply()
    }

    private companion object {
        const val KEY_STATS = "stats"
    }
}
