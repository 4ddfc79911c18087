/*
 * Row model for the managers-help section. It copies the can-request flag, the requested flag and
 * the previous request time from ProfileManagersHelpInfo. The defaults apply until info arrives,
 * and null info leaves earlier values in place.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.content.Context;

class ProfileManagersHelpSectionViewModel extends ProfileSectionViewModel {
    private boolean canRequestHelp = true;
    private boolean isHelpRequested = false;
    private long prevRequestTime = 0;

    ProfileManagersHelpSectionViewModel(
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

        ProfileManagersHelpInfo helpInfo = data.getManagersHelpInfo();
        if (helpInfo != null) {
            canRequestHelp = helpInfo.canRequestHelp();
            isHelpRequested = helpInfo.isHelpRequested();
            prevRequestTime = helpInfo.getPrevRequestTime();
        }
    }

    boolean isCanRequestHelp() {
        return canRequestHelp;
    }

    boolean isHelpRequested() {
        return isHelpRequested;
    }

    long getPrevRequestTime() {
        return prevRequestTime;
    }

    /**
     * Lets callers change the flag without new data; ProfileManagersHelpSectionViewHolder reads it
     * on bind to choose the request-sent state.
     */
    void setHelpRequested(boolean helpRequested) {
        isHelpRequested = helpRequested;
    }
}
