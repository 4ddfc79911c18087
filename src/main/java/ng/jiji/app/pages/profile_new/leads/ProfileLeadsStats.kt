/*
 * Lead statistics keyed by lead type, plus optional stats outside those types.
 */
package ng.jiji.app.pages.profile_new.leads

data class ProfileLeadsStats(
        val stats: Map<LeadType, LeadStats>,
        val unknownStats: List<LeadStats>? = null
)
