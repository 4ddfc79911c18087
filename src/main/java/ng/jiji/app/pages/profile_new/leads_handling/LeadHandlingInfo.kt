/*
 * Immutable holder for a lead's type, status code and optional notification id.
 */
package ng.jiji.app.pages.profile_new.leads_handling

import ng.jiji.app.pages.profile_new.leads.LeadType

/**
 * Only the lead part is required; advert and user may be absent.
 */
data class LeadHandlingInfo(
    val type: LeadType,
    val status: Int,
    val notificationId: Long?
)
