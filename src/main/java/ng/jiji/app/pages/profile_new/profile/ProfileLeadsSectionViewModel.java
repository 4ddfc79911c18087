/*
 * Row model for the leads section. applyParams reads the number of new potential clients from
 * ProfileScopesData.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.content.Context;

class ProfileLeadsSectionViewModel extends ProfileSectionViewModel {
    private int newCount;

    ProfileLeadsSectionViewModel(
        ProfileCardSection cardSection,
        ProfileSection section,
        int iconResId,
        CharSequence text
    ) {
        super(cardSection, section, iconResId, text);
    }

    @Override
    void applyParams(Context context, ProfileScopesData data) {
        super.applyParams(context, data);

        PotentialClientsInfo potentialClientsInfo = data.getPotentialClientsInfo();

        // Null info keeps the earlier newCount, which starts at 0. The view holder shows a badge
        // only above 0.
        if (potentialClientsInfo != null) newCount = potentialClientsInfo.getNewCount();
    }

    public int getNewCount() {
        return newCount;
    }
}
