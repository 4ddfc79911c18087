/*
 * Keeps the leads statistics locally so they can be read back, replaced or cleared.
 */
package ng.jiji.app.pages.profile_new.leads

interface ILeadsCache {

	fun loadStats(): ProfileLeadsStats?
	fun saveStats(stats: ProfileLeadsStats)

	fun clear()

}
