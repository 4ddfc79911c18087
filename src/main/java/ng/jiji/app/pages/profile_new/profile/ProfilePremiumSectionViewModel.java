package ng.jiji.app.pages.profile_new.profile;

import android.content.Context;

import java.util.List;

import ng.jiji.app.pages.premium.mysubscription.model.BoostPremiumSubscription;
import ng.jiji.app.pages.premium.mysubscription.model.PremiumBalanceInfo;
import ng.jiji.app.pages.premium.mysubscription.model.TopPremiumSubscription;

/**
 * Holds the balance scope's tops, boosts and cashback for the premium view holder to read at bind
 * time. `isBalanceHidden` stays false until params are applied.
 */
class ProfilePremiumSectionViewModel extends ProfileSectionViewModel {
    private List<TopPremiumSubscription> balanceTops;
    private List<BoostPremiumSubscription> boostPackages;
    private boolean isBalanceHidden = false;
    private String cashback;

    ProfilePremiumSectionViewModel(ProfileCardSection cardSection, ProfileSection section, int icon, CharSequence text) {
        super(cardSection, section, icon, text);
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

    public String getCashback() {
        return cashback;
    }

    @Override
    void applyParams(Context context, ProfileScopesData params) {
        super.applyParams(context, params);
        // Every field is replaced on each apply, so data from an earlier apply does not linger.
        PremiumBalanceInfo info = params.getBalanceInfo();
        balanceTops = info.getTops();
        boostPackages = info.getBoosts();
        isBalanceHidden = info.isBalanceHidden();
        cashback = info.getTotalCashback();
    }
}
