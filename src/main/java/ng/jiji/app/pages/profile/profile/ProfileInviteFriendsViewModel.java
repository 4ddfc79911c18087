/*
 * Invite-friends section model; it adds no data, and its applyParams only passes the result on to
 * the base class.
 */
package ng.jiji.app.pages.profile.profile;

import android.content.Context;

public class ProfileInviteFriendsViewModel extends ProfileSectionViewModel {

	public ProfileInviteFriendsViewModel(ProfileSection section, int index, String text) {
		super(section, index, text);
	}

	@Override
	void applyParams(Context context, ProfileScopesData result) {
		super.applyParams(context, result);
	}

}
