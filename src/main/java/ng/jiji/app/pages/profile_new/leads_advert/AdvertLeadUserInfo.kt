/*
 * Carries the user fields a lead row shows; every field except userId may be null.
 */
package ng.jiji.app.pages.profile_new.leads_advert

data class AdvertLeadUserInfo(
    val userId: Long,
    val firstName: String?,
    val lastName: String?,
    val avatarUrl: String?,
    val chatMessage: String?,
    val chatMessageType: Int?,
    val phoneNumber: String?,
    val lastSeen: String?
)
