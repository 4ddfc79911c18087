/*
 * Immutable holder for an advert's id, title and optional image URL.
 */
package ng.jiji.app.pages.profile_new.leads_handling

data class LeadHandlingAdvertInfo(
    val advertId: Long,
    val title: String,
    val imgUrl: String?
)
