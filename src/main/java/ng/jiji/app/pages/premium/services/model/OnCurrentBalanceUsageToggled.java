package ng.jiji.app.pages.premium.services.model;

/**
 * Told when the user switches the use of the whole remaining balance or of the bonus balance.
 */
public interface OnCurrentBalanceUsageToggled {

    void onUseRemainingBalanceToggle(boolean checked);

    void onUseBonusBalanceToggle(boolean checked);
}
