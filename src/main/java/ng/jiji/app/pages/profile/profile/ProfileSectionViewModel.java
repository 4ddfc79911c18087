/*
 * Holds one profile section's row data: its fixed section, which the factory uses to pick a row
 * layout, plus a text and an icon that can be replaced after construction through the setters.
 */
package ng.jiji.app.pages.profile.profile;

import android.content.Context;

class ProfileSectionViewModel {
	
	private final ProfileSection section;
	private CharSequence text;
	private int icon;
	
	ProfileSectionViewModel(ProfileSection section, int icon, CharSequence text) {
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
	 * Has an empty body here, so calling it changes nothing.
	 */
	void applyParams(Context context, ProfileScopesData data) {
	}
}
