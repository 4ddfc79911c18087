package ng.jiji.app.pages.profile.profile;

import android.content.Context;

import java.util.List;

import ng.jiji.app.pages.premium.mysubscription.model.BoostPremiumSubscription;
import ng.jiji.app.pages.premium.mysubscription.model.PremiumBalanceInfo;
import ng.jiji.app.pages.premium.mysubscription.model.TopPremiumSubscription;

/**
 * Holds the premium data for its row: top balances, boost packages and the balance-hidden flag.
 */
class ProfilePremiumSectionViewModel extends ProfileSectionViewModel {

	private List<TopPremiumSubscription> balanceTops;
	private List<BoostPremiumSubscription> boostPackages;
	private boolean isBalanceHidden = false;

	ProfilePremiumSectionViewModel(ProfileSection section, int icon, CharSequence text) {
		super(section, icon, text);
	}

	List<TopPremiumSubscription> getBalanceTops() {
		return balanceTops;
	}

	List<BoostPremiumSubscription> getBoostPackages() {
		return boostPackages;
	}

	public boolean isBalanceHidden() {
		return isBalanceHidden;
	}

	@Override
	void applyParams(final Context context, final ProfileScopesData data) {
		super.applyParams(context, data);

		// Both lists are taken as returned and may be null; the view holder treats null as empty.
		final PremiumBalanceInfo info = data.getBalanceInfo();
		balanceTops = info.getTops();
		boostPackages = info.getBoosts();
		isBalanceHidden = info.isBalanceHidden();
	}

}
