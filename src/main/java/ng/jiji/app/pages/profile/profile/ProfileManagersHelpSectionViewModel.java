/*
 * View model for the managers-help section. applyParams copies the three help fields from
 * ProfileManagersHelpInfo, and setHelpRequested changes the pending flag locally without new data.
 */
package ng.jiji.app.pages.profile.profile;

import android.content.Context;

class ProfileManagersHelpSectionViewModel extends ProfileSectionViewModel {

	/**
	 * These defaults match the JSON defaults of ProfileManagersHelpInfo. They stay in place when
	 * the data has no managers-help scope.
	 */
	private boolean canRequestHelp = true;
	private boolean isHelpRequested = false;
	private long prevRequestTime = 0;

	ProfileManagersHelpSectionViewModel(ProfileSection section, int icon, CharSequence text) {
		super(section, icon, text);
	}

	@Override
	void applyParams(final Context context, final ProfileScopesData data) {
		super.applyParams(context, data);

		final ProfileManagersHelpInfo info = data.getManagersHelpInfo();
		if (info != null) {
			canRequestHelp = info.canRequestHelp();
			isHelpRequested = info.isHelpRequested();
			prevRequestTime = info.getPrevRequestTime();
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

	void setHelpRequested(final boolean value) {
		isHelpRequested = value;
	}

}
