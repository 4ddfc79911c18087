/*
 * Pairs a lead's user details with its lead type and an optional notification id.
 */
package ng.jiji.app.pages.profile.leads_advert

import ng.jiji.app.pages.profile.leads.LeadType

data class AdvertLeadItem(
    val user: AdvertLeadUserInfo,
    val notificationId: Long? = null,
    val type: LeadType
)
