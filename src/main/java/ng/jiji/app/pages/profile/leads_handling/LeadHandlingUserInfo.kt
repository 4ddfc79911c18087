/*
 * Holds the user behind a lead; every field except the numeric id may be null.
 */
package ng.jiji.app.pages.profile.leads_handling

data class LeadHandlingUserInfo(
    val userId: Long,
    val firstName: String?,
    val lastName: String?,
    val avatarUrl: String?,
    val phoneNumber: String?,
    val lastSeen: String?
)
