/*
 * Pairs a total lead count with a count of new leads and an optional numeric type.
 */
package ng.jiji.app.pages.profile_new.leads

data class LeadStats(
	val totalCount: Int,
	val newCount: Int,
	val type: Int?
)
