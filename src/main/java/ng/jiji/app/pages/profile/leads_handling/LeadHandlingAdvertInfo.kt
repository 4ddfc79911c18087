/*
 * Holds the advert a lead refers to; only the image URL may be null.
 */
package ng.jiji.app.pages.profile.leads_handling

data class LeadHandlingAdvertInfo(
    val advertId: Long,
    val title: String,
    val imgUrl: String?
)
