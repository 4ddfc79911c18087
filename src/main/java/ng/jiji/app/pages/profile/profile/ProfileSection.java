/*
 * Profile screen sections, each tagged with a group number from 0 to 4 that is shared by the
 * sections listed together.
 */
package ng.jiji.app.pages.profile.profile;

enum ProfileSection {

	ADVERTS(0),
	POTENTIAL_CLIENTS(0),
	DELIVERY(0),
	STATISTICS(0),

	PREMIUM(1),
	MY_BALANCE(1),
	MANAGERS_HELP(1),

	INVITE_FRIENDS(2),
	FEEDBACK(2),
	FOLLOWERS(2),

	NOTIFICATIONS(3),
	SETTINGS(3),

	SPLITTER(4),

	;

	private final int group;

	ProfileSection(int group) {
		this.group = group;
	}

	public int getGroup() {
		return group;
	}

}
