package ng.jiji.app.pages.premium.recommendations;

import android.content.Context;

import com.annimon.stream.Stream;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.pages.premium.services.model.OnCurrentBalanceUsageToggled;
import ng.jiji.app.pages.premium.services.model.OnRemainingPackageCheckedListener;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.premium_services.RemainingPackageInfo;
import ng.jiji.utils.texts.Strings;
import ng.jiji.utils.texts.TextUtils;

/**
 * Lets the user pay a package partly with the remaining packages' balance and the bonus balance,
 * shows the resulting price, and adds the chosen discounts to the payment URL on buying.
 */
public class RemainingPackagesPresenter implements OnRemainingPackageCheckedListener, OnCurrentBalanceUsageToggled {

    public interface IView {

        void updateCheckedPackagesWithBalance(CharSequence formattedMoney, Set<RemainingPackageInfo> checked);

        void showAvailableBonusBalance(CharSequence bonusBalance, boolean enabled);

        void showDiscountDetails(CharSequence formatted, boolean show);

        void showPackageBuyAction(PremiumServiceItem item, String noun, CharSequence formatted, CharSequence discount);

        void showRemainingBalance(List<RemainingPackageInfo> infoPackages);

        void hideUserBalanceInfo();

        void openBuy(PremiumServiceItem item);
    }

    private final Context context;
    private final IView view;
    private final String currencySymbol;
    private final Set<RemainingPackageInfo> checkedPackagesToUse = new HashSet<>();
    private PremiumServiceItem currentPackage;
    private boolean useBonusBalance = false;

    public RemainingPackagesPresenter(Context context, IView view, String currencySymbol) {
        this.context = context;
        this.view = view;
        this.currencySymbol = currencySymbol;
    }

    /**
     * Shows the balance choices of a package (hidden when it has no cashback and no remainings)
     * and its price. The checked packages and bonus start off for each package.
     */
    public void setCurrentPackage(PremiumServiceItem item) {
        currentPackage = item;
        checkedPackagesToUse.clear();
        useBonusBalance = false;
        if (item == null) {
            view.hideUserBalanceInfo();
            return;
        }
        if (item.getCashback() > 0 || (item.getRemainings() != null && !item.getRemainings().isEmpty())) {
            view.showRemainingBalance(item.getRemainings());
        } else {
            view.hideUserBalanceInfo();
        }
        updateUserPreferredBalanceForBuying();
    }

    public List<RemainingPackageInfo> getAllRemainingsPackages() {
        return currentPackage.getRemainings();
    }

    public String getBonusBalanceText() {
        return currentPackage.getCashbackText();
    }

    @Override
    public void onRemainingPackageChecked(RemainingPackageInfo remainingPackage, boolean checked) {
        if (checked)
            checkedPackagesToUse.add(remainingPackage);
        else
            checkedPackagesToUse.remove(remainingPackage);
        updateUserPreferredBalanceForBuying();
    }

    @Override
    public void onUseRemainingBalanceToggle(boolean checked) {
        if (checked && currentPackage.getRemainings() != null)
            checkedPackagesToUse.addAll(currentPackage.getRemainings());
        else
            checkedPackagesToUse.clear();
        updateUserPreferredBalanceForBuying();
    }

    @Override
    public void onUseBonusBalanceToggle(boolean checked) {
        useBonusBalance = checked;
        updateUserPreferredBalanceForBuying();
    }

    /**
     * Opens the payment of the item; for the current package the chosen bonus and remaining
     * packages are added to a copy's payment URL.
     */
    public void buyPackage(PremiumServiceItem item) {
        if (item == null || item.getPaymentUrl() == null) {
            return;
        }
        if (currentPackage == item && (useBonusBalance || !checkedPackagesToUse.isEmpty())) {
            item = item.copy();
            String args = "v2=true";
            if (useBonusBalance)
                args += "&use_cashback=" + item.getCashback();
            if (!checkedPackagesToUse.isEmpty())
                args += "&use_packages=" + Strings.join(",", Stream.of(checkedPackagesToUse)
                        .map(RemainingPackageInfo::getId)
                        .toList());
            item.setPaymentUrl(item.getPaymentUrl() + (item.getPaymentUrl().contains("?") ? "&" : "?") + args);
        }
        view.openBuy(item);
    }

    private void updateUserPreferredBalanceForBuying() {
        if (currentPackage == null) {
            return;
        }
        String buyText = currentPackage.getButtonText() == null || currentPackage.getButtonText().isEmpty()
                ? context.getString(R.string.buy)
                : currentPackage.getButtonText();
        long bonusAmount = currentPackage.getCashback();
        long remainingBalance = 0;
        long amountToUse = 0;
        if (!checkedPackagesToUse.isEmpty()) {
            for (RemainingPackageInfo rpi : checkedPackagesToUse) {
                remainingBalance += rpi.getMoney();
            }
            amountToUse = remainingBalance;
        } else if (currentPackage.getRemainings() != null) {
            for (RemainingPackageInfo rpi : currentPackage.getRemainings()) {
                remainingBalance += rpi.getMoney();
            }
        }
        view.updateCheckedPackagesWithBalance(String.format(Locale.US, context.getString(R.string.use_remaining_balance_tmpl), currencySymbol, remainingBalance), checkedPackagesToUse);
        view.showAvailableBonusBalance(bonusAmount > 0
                ? String.format(Locale.US, context.getString(R.string.use_bonus_balance_tmpl), currencySymbol, bonusAmount)
                : null, useBonusBalance);

        long totalDiscount = (useBonusBalance ? bonusAmount : 0) + amountToUse;
        long price = currentPackage.getPriceLong();
        CharSequence priceText;
        String savings = null;
        if (totalDiscount <= 0) {
            priceText = currentPackage.getPriceText();
            view.showDiscountDetails(null, false);
        } else if (totalDiscount > price) {
            savings = String.format(Locale.US, "%s %,d OFF!", currencySymbol, price);
            priceText = TextUtils.htmlFormat("<font color=\"#9BC682\"> <s>%s %,d</s></font>", currencySymbol, price);
            view.showDiscountDetails(context.getString(R.string.balance_exceeds_package_price_tmpl, currencySymbol, totalDiscount - price), true);
        } else {
            savings = String.format(Locale.US, "%s %,d OFF!", currencySymbol, totalDiscount);
            priceText = TextUtils.htmlFormat("<font color=\"#9BC682\"> <s>%s %,d</s></font> %s %,d",
                    currencySymbol, price, currencySymbol, price - totalDiscount);
            view.showDiscountDetails(context.getString(R.string.use_remaining_balance_price_tmpl, currentPackage.getTitle()), false);
        }
        view.showPackageBuyAction(currentPackage, buyText, priceText, savings);
    }
}
