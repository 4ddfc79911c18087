/*
 * Groups one lead with its advert and user, either of which may be absent.
 */
package ng.jiji.app.pages.profile.leads_handling

data class LeadHandlingItem(
    val lead: LeadHandlingInfo,
    val advert: LeadHandlingAdvertInfo?,
    val user: LeadHandlingUserInfo?
)
