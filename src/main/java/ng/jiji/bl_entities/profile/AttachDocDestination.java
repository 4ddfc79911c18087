/*
 * Holds four string constants used as destination keys for attached documents.
 */
package ng.jiji.bl_entities.profile;

public final class AttachDocDestination {

	public static final String
		CHANGE_PHONE = "phone_change",
		CHANGE_EMAIL = "email_change",
		DUPLICATE_USER = "duplicate",
		BLOCKED_USER = "blocked_user";

}
