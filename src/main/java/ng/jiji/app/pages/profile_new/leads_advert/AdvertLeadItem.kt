/*
 * Bundles a lead's user, its lead type and an optional notification id.
 */
package ng.jiji.app.pages.profile_new.leads_advert

import ng.jiji.app.pages.profile_new.leads.LeadType

data class AdvertLeadItem(
    val user: AdvertLeadUserInfo,
    val notificationId: Long? = null,
    val type: LeadType
)
