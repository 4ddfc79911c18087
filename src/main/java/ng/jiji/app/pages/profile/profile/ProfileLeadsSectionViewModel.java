/*
 * Carries the new potential-clients count for the leads section. applyParams copies it from
 * ProfileScopesData after the base class has applied its own parameters.
 */
package ng.jiji.app.pages.profile.profile;

import android.content.Context;

class ProfileLeadsSectionViewModel extends ProfileSectionViewModel {

	private int newCount;

	ProfileLeadsSectionViewModel(ProfileSection section, int icon, CharSequence text) {
		super(section, icon, text);
	}

	@Override
	void applyParams(final Context context, final ProfileScopesData data) {
		super.applyParams(context, data);

		final PotentialClientsInfo clientsInfo = data.getPotentialClientsInfo();
		// Without clients info, newCount keeps its previous value, which is zero on a fresh model.
		if (clientsInfo != null) {
			newCount = clientsInfo.getNewCount();
		}
	}

	public int getNewCount() {
		return newCount;
	}

}
