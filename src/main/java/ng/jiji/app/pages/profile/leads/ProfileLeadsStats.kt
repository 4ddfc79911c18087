/*
 * Lead statistics keyed by LeadType, plus an optional list of LeadStats kept outside that map.
 */
package ng.jiji.app.pages.profile.leads

data class ProfileLeadsStats(
    val stats: Map<LeadType, LeadStats>,
    val unknownStats: List<LeadStats>? = null,
)
