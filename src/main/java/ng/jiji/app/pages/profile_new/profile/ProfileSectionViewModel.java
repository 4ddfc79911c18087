/*
 * One row of the profile list. Its card group and section are fixed at construction, while its
 * text and icon can be replaced later.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.content.Context;

public class ProfileSectionViewModel {

    private final ProfileCardSection cardSection;
    private final ProfileSection section;
    private CharSequence text;
    private int icon;

    ProfileSectionViewModel(ProfileCardSection cardSection, ProfileSection section, int icon, CharSequence text) {
        this.cardSection = cardSection;
        this.section = section;
        this.text = text;
        this.icon = icon;
    }

    CharSequence getText() {
        return text;
    }

    int getIcon() {
        return icon;
    }

    public ProfileCardSection getCardSection() {
        return cardSection;
    }

    ProfileSection getSection() {
        return section;
    }

    void setText(CharSequence text) {
        this.text = text;
    }

    void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * An empty hook: the base row ignores scope data, and subclasses may override it to fold
     * fetched profile data into their text or icon.
     */
    void applyParams(Context context, ProfileScopesData params) {

    }
}
