/*
 * Holds one advert's display data plus counts of chats started, favourites, phone views and
 * callback requests.
 */
package ng.jiji.app.pages.profile_new.leads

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
