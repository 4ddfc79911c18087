/*
 * Row model for the invite-friends section. It takes a String label and adds no data of its own,
 * so applyParams only runs the base class logic.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.content.Context;

public class ProfileInviteFriendsViewModel extends ProfileSectionViewModel {

    public ProfileInviteFriendsViewModel(
        ProfileCardSection cardSection,
        ProfileSection section,
        int iconResId,
        String txt
    ) {
        super(cardSection, section, iconResId, txt);
    }

    @Override
    void applyParams(Context context, ProfileScopesData data) {
        super.applyParams(context, data);
    }
}
