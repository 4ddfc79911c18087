/*
 * Stores profile lead stats in the "leads" preferences as a JSON string under "stats". It converts
 * through LeadsInfoResponse in both directions.
 */
package ng.jiji.app.pages.profile.leads

import android.content.Context

import javax.inject.Inject

import jiji.ng.core_di.qualifier.AppContext

import ng.jiji.app.config.BasePrefs

class LeadsCache @Inject constructor(@AppContext context: Context) :
  BasePrefs(context, "leads"), ILeadsCache {

  override fun loadStats(): ProfileLeadsStats? {
    // When nothing is stored, this returns null rather than empty stats.
    val statsObj = getJSONObject("stats") ?: return null
    return LeadsInfoResponse.parseProfileStats(statsObj)
  }

  override fun saveStats(stats: ProfileLeadsStats) {
    val statsObj = LeadsInfoResponse.toJSON(stats)
    edit().putString("stats", statsObj.toString()).apply()
  }

}
