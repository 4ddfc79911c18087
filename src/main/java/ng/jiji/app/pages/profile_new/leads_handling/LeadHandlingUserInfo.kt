/*
 * Immutable holder for a user's id and optional contact and profile fields.
 */
package ng.jiji.app.pages.profile_new.leads_handling

data class LeadHandlingUserInfo(
    val userId: Long,
    val firstName: String?,
    val lastName: String?,
    val avatarUrl: String?,
    val phoneNumber: String?,
    val lastSeen: String?
)
