/*
 * Immutable value holding a total count, a new count and an optional type.
 */
package ng.jiji.app.pages.profile.leads

data class LeadStats(
    val totalCount: Int,
    val newCount: Int,
    val type: Int?
)
