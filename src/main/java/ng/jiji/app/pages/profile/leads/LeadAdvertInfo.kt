/*
 * One advert's id, image, price and title with its contact, favorite, callback and chat counts.
 */
package ng.jiji.app.pages.profile.leads

data class LeadAdvertInfo(

    val advertId: Long,
    val advertImageUrl: String?,
    val advertPrice: String?,
    val advertTitle: String,
    val contactViews: Int,
    val favorites: Int,
    val callbackRequests: Int,
    val startChats: Int

)
