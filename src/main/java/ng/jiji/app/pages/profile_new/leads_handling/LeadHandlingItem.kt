/*
 * Bundles one lead with its optional advert and user details.
 */
package ng.jiji.app.pages.profile_new.leads_handling

data class LeadHandlingItem(
    val lead: LeadHandlingInfo,
    val advert: LeadHandlingAdvertInfo?,
    val user: LeadHandlingUserInfo?
)
