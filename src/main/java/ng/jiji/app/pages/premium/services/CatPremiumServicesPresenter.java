/*
 * Drives a premium-services screen: it lists categories, shows one section (a PackageType tab) as
 * a chart of package groups, and lets the user choose a package by duration and power, buy it with
 * optional bonus and remaining-balance discounts, request a manager call, or download an invoice
 * PDF. setInitialData must run first because it creates the data source that every other method
 * reads. Selection flows from present to setSection, then setCurrentChartItem, then
 * setCurrentPackage, which calls showBuyAction and updateUserPreferredBalanceForBuying. The prev*
 * fields remember the chosen duration, power, bonus use and remaining-package ids across package
 * switches, and saveToRequest and setInitialData carry them across page restores. Checkbox
 * callbacks from the view re-enter the same recompute path.
 */
package ng.jiji.app.pages.premium.services;

import android.Manifest;
import android.content.Context;
import android.os.Handler;

import androidx.core.util.Pair;

import com.annimon.stream.Stream;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.pages.premium.services.model.CatPremiumServicesDataSource;
import ng.jiji.app.pages.premium.services.model.OnCurrentBalanceUsageToggled;
import ng.jiji.app.pages.premium.services.model.OnRemainingPackageCheckedListener;
import ng.jiji.app.pages.premium.services.model.PackageType;
import ng.jiji.app.pages.premium.services.model.PremiumChartItem;
import ng.jiji.app.pages.premium.services.model.PremiumPackageInfo;
import ng.jiji.app.pages.premium.services.view.ICatPremiumServicesView;
import ng.jiji.app.pages.premium.services.view.PremiumCategoryViewModel;
import ng.jiji.app.promo.BannerLoadTask;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.premium_services.PremiumServiceType;
import ng.jiji.bl_entities.premium_services.RemainingPackageInfo;
import ng.jiji.bl_entities.promo.PromoBanner;
import ng.jiji.utils.files.FileDestination;
import ng.jiji.utils.files.FileUtils;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.Strings;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the remaining-package and balance checkbox events itself, so each toggle updates the
 * discount state and recomputes the price shown.
 */
public class CatPremiumServicesPresenter extends BasePackagesPresenter<ICatPremiumServicesView>
                                            implements

                                                    OnRemainingPackageCheckedListener,
                                                    OnCurrentBalanceUsageToggled
{
    /**
     * Stays null until setInitialData creates it, so no other method may run before
     * setInitialData.
     */
    private CatPremiumServicesDataSource dataSource;
    /**
     * The package whose details and buy action are on screen. buyPackage compares against it by
     * reference to decide whether to append discount arguments.
     */
    private PremiumServiceItem currentPackage;
    /**
     * The last chart item passed to setCurrentChartItem; the power picker and
     * setCurrentPackagePower rebuild their lists from it.
     */
    private PremiumChartItem currentChartItem;
    /**
     * Remembered duration in days; zero or below means no choice yet, and setCurrentChartItem then
     * picks the shortest duration.
     */
    private int prevDuration = 0;
    /**
     * Remembered power; zero or below means no choice yet, and the multi-power branch then picks a
     * default from the list.
     */
    private int prevPower = 0;
    /** Set on every user action; delayed presentations and animations are skipped once it is set. **/
    private boolean userInteraction = false;
    /**
     * Remaining packages currently ticked for spending. setCurrentPackage clears it, and
     * restoreCheckedRemainingPackagesState refills it from the saved ids.
     */
    private final Set<RemainingPackageInfo> checkedPackagesToUse = new HashSet<>();
    /**
     * Ids of ticked remaining packages. They outlive package switches and are saved to the request
     * as a comma-joined string.
     */
    private final Set<Long> prevUseRemainingPackages = new HashSet<>();
    /**
     * Whether the cashback bonus is applied to the current price; setCurrentPackage resets it to
     * false and showBuyAction re-derives it.
     */
    private boolean useBonusBalance = false;
    /**
     * Starts true, so the first package with a positive cashback opens with the bonus already
     * applied.
     */
    private boolean prevUseBonus = true;
    /**
     * Read once when the presenter is built and used in every price and balance text.
     */
    private final String currencySymbol = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol();
    /**
     * One-shot flag: after setSection shows the invoice presentation once, it is cleared.
     */
    private boolean shouldShowInvoicePresentation = false;
    /**
     * One-shot flag for the delayed upgrade animation in setSection.
     */
    private boolean shouldAnimateUpgrade = true;
    private String phoneNumber;
    /**
     * True when no phone was known at construction or after a failed manager-call request; it
     * tells the call prompt to show the phone field.
     */
    private boolean showPhoneNumber;

    /**
     * Any exception while reading the profile phone leaves phoneNumber null, which also makes the
     * call prompt show the phone field.
     */
    public CatPremiumServicesPresenter(ICatPremiumServicesView view) {
        super(view);
        try {
            phoneNumber = JijiApp.app().getProfileManager().getProfile().getPhone();
        }catch (Exception ignore){
            phoneNumber = null;
        }
        showPhoneNumber = phoneNumber == null;
    }

    /**
     * Builds the data source from the request, then restores the remembered selection from params.
     * With no params, the prev* fields reset to their start values.
     */
    public void setInitialData(PageRequest request) {
        dataSource = new CatPremiumServicesDataSource(request.getParams(), request.getExtra());
        if (request.getParams() == null) {
            prevDuration = 0;
            prevPower = 0;
            prevUseBonus = true;
            prevUseRemainingPackages.clear();
        } else {
            prevDuration = request.getParams().optInt("prev_duration", 0);
            prevPower = request.getParams().optInt("prev_power", 0);
            // The default is the field's current value, which is true on a fresh presenter.
            prevUseBonus = request.getParams().optBoolean("prev_use_bonus_balance", prevUseBonus);
            prevUseRemainingPackages.clear();
            // Parses "prev_remaining_packages" as comma-separated longs, e.g. "12,34" gives {12,
            // 34}. A non-numeric entry throws and stops parsing, but the ids added before it are
            // kept.
            try {
                String s = JSON.optString(request.getParams(), "prev_remaining_packages");
                if (s != null && !s.isEmpty()) {
                    String[] split = s.split(",");
                    for (String ss : split) {
                        prevUseRemainingPackages.add(Long.parseLong(ss));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Read after the data source exists, because the flag comes from it.
        shouldShowInvoicePresentation = dataSource.souldShowInvoicePresentation();
    }

    /**
     * Redraws the whole screen for the current category. setCurrentCategory calls it again after
     * switching category.
     */
    public void present() {
        final String currentCategory = dataSource.getCurrentCategory();

        List<PremiumCategoryViewModel> list = Stream.of(dataSource.getCategoryList())
                .map(pc -> new PremiumCategoryViewModel(pc.getTitle(), pc.getKey()))
                .toList();

        view.showCategories(list, currentCategory);

        PremiumServiceItem invoicePackage = dataSource.getInvoicePremiumService();

        // Passing the invoice package lets setSection preselect its chart item instead of the
        // default one.
        setSection(dataSource.getSection(), invoicePackage);

        if (invoicePackage != null) {
            view.showCurrentInvoicePremiumService(invoicePackage);
        }

        PromoBanner promoBanner = dataSource.getPromoBanner();
        if (promoBanner != null) {
            // The banner image is loaded asynchronously; BannerLoadTask is handed the view to show
            // the result.
            new BannerLoadTask(view, promoBanner)
                .execute(promoBanner.getImageUrl());
        }
    }

    /**
     * Switches the visible section and picks the chart item to select. A preset package wins when
     * it matches a chart item. Otherwise, in a BOOST section, the active boost package's item is
     * chosen; failing that, index 1 when the chart has two or more items, else index 0. For
     * example, a three-item chart with no preset outside BOOST selects index 1 and may schedule an
     * animation toward findChartItemIndexToAnimateTo's target.
     */
    public void setSection(final PackageType type, PremiumServiceItem activePackagePreset) {
        userInteraction = true;
        dataSource.setSection(type);

        PremiumPackageInfo sectionData = dataSource.sectionData();

        // Chart items with no packages are dropped first, so every index below refers to this
        // filtered list.
        List<PremiumChartItem> chart = filterChartItemsWithPackagesOnly(sectionData.getChartData());

        view.showCurrentTab(type);

        // -1 means no animation target; a matched preset becomes its own target, so the animation
        // branch still runs for it.
        int indexToAnimateTo = -1;
        int currentItemIndex = -1;
        // This local shadows the field of the same name; the field is only set through
        // setCurrentChartItem.
        PremiumChartItem currentChartItem = null;

        if (activePackagePreset != null) {
            currentChartItem = findChartItem(chart, activePackagePreset);
            if (currentChartItem != null) {
                currentItemIndex = chart.indexOf(currentChartItem);
                indexToAnimateTo = currentItemIndex;
            }
        }

        PremiumChartItem currentBoostChartItem = null;

        // Only BOOST sections mark the active boost package on the chart.
        if (sectionData.getType() == PackageType.BOOST) {
            PremiumServiceItem activeBoostPackage = dataSource.getActiveBoostPackage();
            currentBoostChartItem = findChartItem(chart, activeBoostPackage);
        }

        if (currentItemIndex == -1) {
            if (currentBoostChartItem != null) {
                currentItemIndex = chart.indexOf(currentBoostChartItem);
                if (currentItemIndex < 0) currentItemIndex = 0;
            } else {
                currentItemIndex = chart.size() <= 1 ? 0 : 1;
            }

            // Only computed when no preset matched, so a preset selection never triggers the
            // upgrade animation toward another item.
            indexToAnimateTo = findChartItemIndexToAnimateTo(currentItemIndex, chart);
        }

        view.showPackagesOnChart(chart, sectionData.getType(), currentBoostChartItem, currentItemIndex);

        // Requires the filtered chart to be non-empty; the selected item then cascades into
        // package selection and the buy action.
        setCurrentChartItem(chart.get(currentItemIndex));

        /** Show invoice presentation only once **/
        if (this.shouldShowInvoicePresentation) {
            this.userInteraction = false;
            this.shouldShowInvoicePresentation = false;

            // new Handler() binds to the calling thread's looper, so setSection must run on a
            // looper thread such as the main thread.
            new Handler().postDelayed(() -> {
                if (view != null && !view.isFinishing() && !userInteraction) {
                    PremiumServiceItem invoicePackage = dataSource.getInvoicePremiumService();
                    if (invoicePackage != null ) {
                        view.showInvoicePresentation(invoicePackage);
                    }
                }
            }, 300);
        /** animate upgrade to next item, shown only once **/
        } else if (this.shouldAnimateUpgrade && indexToAnimateTo >= 0) {
            userInteraction = false;
            shouldAnimateUpgrade = false;
            final PremiumChartItem chartItemToAnimateTo = chart.get(indexToAnimateTo);
            // Copies of the non-final locals so the delayed lambda can capture them.
            final int finalIndexToAnimateTo = indexToAnimateTo;
            final int finalCurrentItemIndex = currentItemIndex;
            final PremiumChartItem finalCurrentBoostChartItem = currentBoostChartItem;

            new Handler().postDelayed(() -> {
                if (view != null && !view.isFinishing() && !userInteraction) {
                    view.animateToChartItem(
                            sectionData,
                            finalCurrentBoostChartItem,
                            finalCurrentItemIndex,
                            finalIndexToAnimateTo,
                            () -> {
                                // when the animation ends, mark the target item as current
                                setCurrentChartItem(chartItemToAnimateTo);
                            }
                    );
                }
            }, 1000);
        } else {
            // With no target, the animation is disabled for all later setSection calls as well.
            this.shouldAnimateUpgrade = false;
        }
    }

    /**
     * Keeps only chart items for which the data source returns at least one package, preserving
     * order.
     */
    private List<PremiumChartItem> filterChartItemsWithPackagesOnly(List<PremiumChartItem> chartData) {
        return Stream.of(chartData)
                .filter(ci -> !dataSource.getPremiumServicesForChartItem(ci).isEmpty())
                .toList();
    }

    /**
     * Returns the first chart item whose key equals the package id or the package subtype, or null
     * for a null package or no match.
     */
    private PremiumChartItem findChartItem(final List<PremiumChartItem> chart, final PremiumServiceItem prevPackage) {
        if (prevPackage == null) return null;

        for (PremiumChartItem ci : chart) {
            if (ci.getKey().equals(prevPackage.getPackageId())
                    || ci.getKey().equals(prevPackage.getSubType())) {
                return ci;
            }
        }
        return null;
    }

    /**
     * Picks the animation target, or -1 when there is no active boost package. For a free boost it
     * returns the last item keyed "premium" (case-insensitive), else the next index. For a paid
     * boost it returns the next index. Example: chart [a, b, premium], current 1, free boost gives
     * 2; paid boost at current 2 of 3 gives -1.
     */
    private int findChartItemIndexToAnimateTo(final int currentItemIndex, final List<PremiumChartItem> chart) {
        PremiumServiceItem boostPackage = dataSource.getActiveBoostPackage();
        if (boostPackage != null) {
            int index = -1;
            if (boostPackage.isFree()) {
                for (int i = chart.size() - 1; i >= 0; --i) {
                    if ("premium".equalsIgnoreCase(chart.get(i).getKey())) {
                        index = i;
                        break;
                    }
                }
                if (index == -1 && currentItemIndex < chart.size() - 1) {
                    index = currentItemIndex + 1;
                }
                return index;
            } else if (currentItemIndex < chart.size() - 1) {
                return currentItemIndex + 1;
            }
        }
        return -1;
    }

    /**
     * Chooses which package of a chart item to show and which duration and power pickers to fill.
     * The first service decides the mode: call-manager, free, or purchasable. The result always
     * goes to setCurrentPackage, which may receive null.
     */
    public void setCurrentChartItem(PremiumChartItem ci) {
        currentChartItem = ci;
        userInteraction = true;
        PremiumServiceItem itemToShow = null;

        List<PremiumServiceItem> servicesForSection = dataSource.getPremiumServicesForChartItem(ci);

        PremiumServiceItem first = servicesForSection.isEmpty() ? null : servicesForSection.get(0);

        // Only the first service is checked; if it requires a manager call, the whole chart item
        // is treated as a call prompt.
        if (first != null && first.shouldCallToManager()) {
            if (phoneNumber == null || phoneNumber.isEmpty()) {
                // Re-reads the profile phone in case it was set after construction; a failure
                // leaves the current value.
                try {
                    phoneNumber = JijiApp.app().getProfileManager().getProfile().getPhone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            itemToShow = first;

            view.showCallManagerPhonePrompt(servicesForSection.get(0), phoneNumber, showPhoneNumber);
        }
        else if (first != null && first.isFree()) {

            // Free packages have nothing to choose, so both pickers are cleared.
            view.showPackageDurations(null, null);
            view.showPackagePowers(null, null);

            itemToShow = first;

        } else {
            List<PremiumServiceItem> itemsToBuy = dataSource.filterPackagesForBuying(servicesForSection);
            // With no purchasable items, itemToShow stays null and setCurrentPackage shows no
            // package.
            if (itemsToBuy.isEmpty()) {
                view.showPackageDurations(null, null);
            } else if (itemsToBuy.get(0).getType() == PremiumServiceType.TOP && itemsToBuy.size() == 1) {
                view.showPackageDurations(null, null);
                // A single TOP item needs no duration picker; the first service of the chart item
                // is shown.
                itemToShow = first;
            } else {
                // Sorts by duration ascending, then by power ascending; the default choices and
                // the picker order below rely on this.
                Collections.sort(itemsToBuy, (o1, o2) -> o1.getDurationDays() != o2.getDurationDays()
                        ? o1.getDurationDays() - o2.getDurationDays()
                        : o1.getPower() - o2.getPower());

                boolean multyItemMode = false;

                // Any item with a positive power switches to the two-picker mode (duration by
                // power).
                for(PremiumServiceItem i: itemsToBuy) {
                    if (i.getPower() > 0) {
                        multyItemMode = true;
                        break;
                    }
                }

                if (multyItemMode) {
                    List<PremiumServiceItem> list1 = new ArrayList<>();
                    List<PremiumServiceItem> list2 = new ArrayList<>();

                    // filter packages having needed duration
                    if (this.prevDuration <= 0)
                        this.prevDuration = itemsToBuy.get(0).getDurationDays();
                    for(PremiumServiceItem item: itemsToBuy) {
                        if (item.getDurationDays() == this.prevDuration)
                            list2.add(item);
                    }
                    // The remembered duration is absent from this chart item, so the code falls
                    // back to the shortest duration.
                    if (list2.isEmpty()) {
                        this.prevDuration = itemsToBuy.get(0).getDurationDays();
                        for(PremiumServiceItem item: itemsToBuy) {
                            if (item.getDurationDays() == this.prevDuration)
                                list2.add(item);
                        }
                    }

                    // select needed power package
                    if (this.prevPower <= 0) {
                        int middle = list2.size() == 1
                                ? 0 : 1;
                        this.prevPower = list2.get(middle).getPower();
                    }

                    PremiumServiceItem selectedPackage = null;
                    for (PremiumServiceItem item : list2) {
                        if (item.getPower() == this.prevPower) {
                            selectedPackage = item;
                            break;
                        }
                    }

                    // The remembered power is not offered at this duration, so the middle item is
                    // used, e.g. size 4 gives index 2.
                    if (selectedPackage == null) {
                        int i = list2.size() == 1 ? 0 : list2.size()/2;
                        selectedPackage = list2.get(i);
                        this.prevPower = selectedPackage.getPower();
                    }

                    // filter duration for selected power
                    PremiumServiceItem prevItem = itemsToBuy.get(0);
                    // This local shadows the field; only this.prevDuration keeps the remembered
                    // value.
                    int prevDuration = itemsToBuy.get(0).getDurationDays();
                    for (PremiumServiceItem item : itemsToBuy) {
                        if (item.getPower() == this.prevPower) {
                            list1.add(item);
                            prevItem = null;
                        }
                        if (item.getDurationDays() != prevDuration) {
                            if (prevItem != null)
                                list1.add(prevItem);
                            prevDuration = item.getDurationDays();
                            prevItem = item;
                        }
                    }

                    // Records the final choice so the next chart item or a restore starts from it.
                    this.prevPower = selectedPackage.getPower();
                    this.prevDuration = selectedPackage.getDurationDays();

                    // update ui
                    view.showPackageDurations(list1, selectedPackage);
                    view.showPackagePowers(list2, selectedPackage);

                    itemToShow = selectedPackage;
                }
                else {
                    // With a single power, the last item whose duration equals the remembered one
                    // is chosen, falling back to index 0 (the shortest).
                    int selectedItemIndex = -1;
                    if (prevDuration > 0) {
                        for (int i = itemsToBuy.size() - 1; i >= 0; --i) {
                            PremiumServiceItem item = itemsToBuy.get(i);
                            if (item.getDurationDays() == prevDuration) {
                                selectedItemIndex = i;
                                break;
                            }
                        }
                    }
                    if (selectedItemIndex < 0)
                        selectedItemIndex = 0;

                    // update ui
                    view.showPackageDurations(itemsToBuy, itemsToBuy.get(selectedItemIndex));
                    view.showPackagePowers(null, null);

                    // Stores the chosen duration so switching chart items keeps it when available.
                    prevDuration = itemsToBuy.get(selectedItemIndex).getDurationDays();

                    itemToShow = itemsToBuy.get(selectedItemIndex);
                }
            }
        }

        setCurrentPackage(itemToShow);
    }

    /**
     * Shows a package and its action, and resets the discount choices that belong to the previous
     * package. setCurrentInvoicePackage runs last and may also update prevDuration.
     */
    public void setCurrentPackage(PremiumServiceItem item) {
        userInteraction = true;
        currentPackage = item;
        // Discount choices are per package; showBuyAction restores the ticked packages by id if
        // the new package offers them.
        checkedPackagesToUse.clear();
        useBonusBalance = false;

        view.showPremiumPackageAdvantages(currentPackage);
        view.showActivePackageVariation(currentPackage);
        showPromoInfo(item);

        // The action decides which view call renders the action area; only BUY shows balance and
        // price controls.
        PackageAction action = getPackageAction(item);

        switch (action) {
            case LABEL:
                view.showPackageActionText(item.getButtonText());
                break;
            case BUY:
                showBuyAction(item);
                break;
            case CALL_ME:
                view.showPackageOtherAction("CALL ME", item);
                break;
            case ACTIVE_FREE:
                view.showPackageActionText(view.getApplicationContext().getString(R.string.no_active_package));
                break;
            case ACTIVE_PACKAGE:
                // Reached only when the button text is non-null (getPackageAction checks this
                // first). The date range replaces the text only for the text "active" with an end
                // date.
                if (item.getButtonText().equalsIgnoreCase("active") && item.getActiveTo() != null) {
                    view.showPackageActionText(TextUtils.htmlFormat("Active <b>%s</b> - <b>%s</b>", item.getActiveFrom(), item.getActiveTo()));
                } else {
                    view.showPackageActionText(item.getButtonText());
                }
                break;
            case NONE:
            default:
                view.hidePackageAction();
                break;
        }

        String footNotes = item == null
            ? null
            : item.getFootNotesHtml();

        view.showPackageFootNotes(footNotes);

        // Clears balance and discount widgets left from a previously shown buyable package.
        if (action != PackageAction.BUY) {
            view.hideUserBalanceInfo();
            view.showPriceDiscount(null);
        }

        setCurrentInvoicePackage(item);
    }

    /**
     * Header falls back to the additional-days template and description to the trial text, but
     * only when the item has promo additional days. Cashback info then overrides the header. Each
     * part is shown only when non-null.
     */
    private void showPromoInfo(PremiumServiceItem item) {
        if (item == null) {
            view.showPromoHeader(null, false, true);
            view.showPromoDescription(null, false, true);
        } else {
            String header = item.getTrialPromoHeader();
            String descr = item.getTrialPromoText();
            if (item.hasPromoAdditionalDays()) {
                if (header == null)
                    header = view.getApplicationContext().getString(R.string.additional_7_days_header_html_tmpl, String.valueOf(item.getAdditionalPromoDays()));
                if (descr == null)
                    descr = view.getApplicationContext().getString(R.string.premium_free_trial_days_promo);
            }
            if (item.hasCashbackInfo()) {
                header = item.getCashbackInfo();
            }

            view.showPromoHeader(header, header != null, true);
            view.showPromoDescription(descr, descr != null, true);
        }
    }

    /**
     * Fallback chain for the buy label: the item's own text, then the configured text for BOOST or
     * for all other types, then a string resource.
     */
    private String getButtonText(PremiumServiceItem item) {
        String buyText = item.getButtonText();
        if (buyText == null || buyText.isEmpty()) {
            switch (item.getType()) {
                case BOOST:
                    buyText = JijiApp.app().getConfigProvider().getPrefs().getBuyBoostButtonText();
                    if (buyText == null || buyText.isEmpty())
                        buyText = view.getApplicationContext().getString(R.string.subscribe);
                    break;
                default:
                    buyText = JijiApp.app().getConfigProvider().getPrefs().getBuyTopButtonText();
                    if (buyText == null || buyText.isEmpty())
                        buyText = view.getApplicationContext().getString(R.string.buy);
                    break;
            }
        }
        return buyText;
    }

    /**
     * Computes the discounted price from the bonus and the ticked remaining packages and updates
     * all balance widgets. Example: price 10,000, bonus 2,000 applied, ticked 3,000 and 1,000
     * gives a discount of 6,000, the struck price 10,000 followed by 4,000, and "6,000 OFF!". A
     * discount of 12,000 caps savings at the full price and reports an excess of 2,000.
     */
    private void updateUserPreferredBalanceForBuying() {
        Context context = view.getApplicationContext();
        String buyText = getButtonText(currentPackage);

        long bonusAmount = currentPackage
            .getCashback();

        /** sum available packages; only checked packages are used for the discount **/
        long remainingBalance = 0;
        long amountToUse = 0;
        if (!checkedPackagesToUse.isEmpty()) {
            for (RemainingPackageInfo rpi : checkedPackagesToUse) {
                remainingBalance += rpi.getMoney();
            }
            amountToUse = remainingBalance;
        } else {
            for (RemainingPackageInfo rpi : currentPackage.getRemainings()) {
                remainingBalance += rpi.getMoney();
            }
        }

        view.updateCheckedPackagesWithBalance(String.format(Locale.US, context.getString(R.string.use_remaining_balance_tmpl), currencySymbol, remainingBalance), checkedPackagesToUse);

        if (bonusAmount > 0)
            view.showAvailableBonusBalance(String.format(Locale.US, context.getString(R.string.use_bonus_balance_tmpl), currencySymbol, bonusAmount), useBonusBalance);
        else view.showAvailableBonusBalance(null, useBonusBalance);

        // The bonus counts only while the toggle is on; remaining balance counts only when
        // packages are ticked.
        long totalDiscount = (useBonusBalance ? bonusAmount : 0) + amountToUse;

        CharSequence price = null;
        String savings = null;
        StringBuilder details = null;
        boolean green = false;

        // No discount keeps the plain price text and shows no details.
        if (totalDiscount <= 0) {
            price = currentPackage.getPriceText();
        } else if (totalDiscount > currentPackage.getPriceLong()) {
            savings = String.format(Locale.US, "%s %,d OFF!", currencySymbol, currentPackage.getPriceLong());
            price = TextUtils.htmlFormat("<font color=\"#9BC682\"> <s>%s %,d</s></font>", currencySymbol, currentPackage.getPriceLong());
            details = new StringBuilder(context.getString(R.string.balance_exceeds_package_price_tmpl, currencySymbol, totalDiscount - currentPackage.getPriceLong()));
            green = true;
        } else {
            savings = String.format(Locale.US, "%s %,d OFF!", currencySymbol, totalDiscount);
            price = TextUtils.htmlFormat("<font color=\"#9BC682\"> <s>%s %,d</s></font>" +
                    " %s %,d", currencySymbol, currentPackage.getPriceLong(),
                    currencySymbol, currentPackage.getPriceLong() - totalDiscount);

            details = new StringBuilder(context.getString(R.string.use_remaining_balance_price_tmpl, currentPackage.getTitle()));
            details.append(" ");

            if (useBonusBalance && bonusAmount > 0) {
                details.append(context.getString(R.string.use_from_bonus_balance_tmpl, currencySymbol, bonusAmount));
                if (amountToUse > 0) details.append(", ");
            }
            if (amountToUse > 0) {
                // The last argument adds the plural suffix when more than one package is ticked.
                details.append(context.getString(R.string.use_from_current_package_tmpl, currencySymbol, amountToUse, checkedPackagesToUse.size() > 1 ? "s" : ""));
            }
        }

        if (details == null) {
            view.showDiscountDetails(null, false);
        } else {

            // The expiry note lists the names of the ticked packages, in set iteration order.
            if (amountToUse > 0) {
                details.append("<br>")
                        .append(context.getString(R.string.used_package_will_expire_tmpl,
                                currencySymbol,
                                amountToUse,
                                checkedPackagesToUse.size() > 1 ? "s" : "",
                                Strings.join(", ",
                                        Stream.of(checkedPackagesToUse)
                                                .map(RemainingPackageInfo::getName)
                                                .toList())));
            }

            view.showDiscountDetails(TextUtils.html(details.toString()), green);
        }

        view.showPackageBuyAction(currentPackage, buyText, price, savings);
    }

    /**
     * Packages with cashback or remainings get the balance widgets and a recomputed price. Others
     * get a plain price, using the personal discount text before the total discount text. The
     * bonus toggle is restored from prevUseBonus only when cashback is positive.
     */
    private void showBuyAction(PremiumServiceItem item) {
        if (item.getCashback() > 0 || (item.getRemainings() != null && !item.getRemainings().isEmpty())) {
            view.showRemainingBalance(currentPackage.getRemainings());
            useBonusBalance = prevUseBonus && item.getCashback() > 0;
            restoreCheckedRemainingPackagesState();
            updateUserPreferredBalanceForBuying();
        } else {
            useBonusBalance = false;
            view.hideUserBalanceInfo();

            String discount = null;
            if (item.hasPersonalDiscount()) {
                discount = item.getPersonalDiscountPercentText();
            } else if (item.hasTotalDiscountText()) {
                discount = item.getTotalDiscountText();
            }

            String buyText = getButtonText(item);
            // Precedence: upgrade price text, then old and new prices when they differ ignoring
            // case, then the plain price.
            CharSequence price = item.hasPriceUpgradeText()
                    ? item.getPriceUpgradeText()
                    : (item.getPriceOldText() != null && !item.getPriceOldText().equalsIgnoreCase(item.getPriceText()))
                    ? TextUtils.htmlFormat("<font color=\"#9BC682\"> <s>%s</s></font> %s", item.getPriceOldText(), item.getPriceText())
                    : item.getPriceText();

            view.showPackageBuyAction(item, buyText, price, discount);
        }
    }

    /**
     * Check order matters. Call-manager wins, then free (active or none), then a payment URL
     * (buy), then a missing button text (none), then active, else a plain label. A null item gives
     * NONE.
     */
    private PackageAction getPackageAction(PremiumServiceItem item) {
        if (item != null) {
            if (item.shouldCallToManager())
                return PackageAction.CALL_ME;
            if (item.isFree()) {
                if (item.isActive())
                    return PackageAction.ACTIVE_FREE;
                else
                    return PackageAction.NONE;
            } else if (item.getPaymentUrl() != null)
                return PackageAction.BUY;
            else if (item.getButtonText() == null)
                return PackageAction.NONE;
            else if (item.isActive())
                return PackageAction.ACTIVE_PACKAGE;
            else
                return PackageAction.LABEL;
        } else return PackageAction.NONE;
    }

    /**
     * A priced item becomes the invoice package. An unpriced one leaves the existing invoice
     * package, and clears the displayed one only when none is set. A null item changes nothing.
     */
    public void setCurrentInvoicePackage(PremiumServiceItem item) {
        userInteraction = true;
        if (item != null) {
            prevDuration = item.getDurationDays();
            if (item.hasPrice()) {
                dataSource.setInvoicePremiumService(item);
                view.showCurrentInvoicePremiumService(item);
            } else if (dataSource.getInvoicePremiumService() == null) {
                view.showCurrentInvoicePremiumService(null);
            }
        }
    }

    /**
     * Sends category, phone and package id. An "ok" status or a "duplicate" type shows success.
     * Any other result shows the server message if present and reopens the prompt with the phone
     * field visible.
     */
    public void requestManagerCall(PremiumServiceItem item) {
        userInteraction = true;
        JSONObject params = new JSONObject();
        try {
            params.putOpt("category", dataSource.getCurrentCategory());
            params.putOpt("phone", phoneNumber);
            params.putOpt("package_id", item.getPackageId());
        }catch (Exception e) { e.printStackTrace(); }

        view.callbacks().progressShow(R.string.loading);
        JijiApp.app().getApi().requestPremiumServicesVipPlus(params, (response, status) -> {
            // The callback does nothing, not even hiding the progress, once the view is gone or
            // finishing.
            if (view != null && !view.isFinishing()) {
                view.callbacks().progressHide();
                if (response != null && "ok".equals(JSON.optString(response, "status"))) {
                    view.showManagerCallSuccess(JSON.optString(response, "message"));
                }else if (response != null && "duplicate".equals(JSON.optString(response, "type"))) {
                    view.showManagerCallSuccess(JSON.optString(response, "message", "We'll call you as soon as possible"));
                } else {
                    String m = response == null
                            ? null
                            : JSON.optString(response, "message");
                    if (m != null) {
                        view.showInstantMessage(1_000, m);
                    }

                    showPhoneNumber = true;
                    view.showCallManagerPhonePrompt(item, phoneNumber, showPhoneNumber);
                }
            }
        });
    }

    /**
     * Opens the payment page. When the item is the same object as currentPackage and a discount is
     * chosen, a copy gets extra query arguments, so the shown item's URL stays unchanged. Example:
     * "…/pay?x=1" with bonus 500 and packages 7,9 becomes
     * "…/pay?x=1&v2=true&use_cashback=500&use_packages=7,9", ids in set iteration order.
     */
    public void buyPackage(PremiumServiceItem item) {
        userInteraction = true;
        if (item != null) {
            if (item.getPaymentUrl() == null) {
                view.showInstantMessage(2_000, "This payment is not available yet. Please wait for the app update.");
            } else {
                if (currentPackage == item && (useBonusBalance || !checkedPackagesToUse.isEmpty())) {
                    item = item.copy();
                    String args = "v2=true";
                    if (useBonusBalance)
                        args += "&use_cashback=" + item.getCashback();
                    if (!checkedPackagesToUse.isEmpty())
                        args += "&use_packages=" + Strings.join(",", Stream.of(checkedPackagesToUse)
                                .map(RemainingPackageInfo::getId)
                                .toList());
                    item.setPaymentUrl(item.getPaymentUrl() +
                            (item.getPaymentUrl().contains("?") ? "&" : "?") + args);
                }
                view.openBuy(item);
            }
        }
    }

    /**
     * Downloads the invoice for the current invoice package. It proceeds at once when
     * ensurePermissionsGranted returns true, otherwise only after the permission callback reports
     * success.
     */
    public void downloadInvoice() {
        userInteraction = true;
        PremiumServiceItem item = dataSource.getInvoicePremiumService();
        if (item == null) {
            view.showInstantMessage(1000, R.string.download_invoice_no_package_err);
            return;
        }
        // Category and item are captured before the prompt, so a later callback downloads for the
        // state at request time.
        String category = dataSource.getCurrentCategory();

        if (view.ensurePermissionsGranted(
                new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                }, 1005,
                (requestCode, result) -> {
                    if (result) {
                        downloadInvoiceWithPermissions(category, item);
                    }
                }
        )) {
            downloadInvoiceWithPermissions(category, item);
        }
    }

    /**
     * Names the file from the package id and category, creates a .pdf target, and opens the file
     * at the "path" the response returns.
     */
    private void downloadInvoiceWithPermissions(String category, PremiumServiceItem item) {
        view.callbacks().progressShow(R.string.loading);
        String filename = FileUtils.formNewFileName(String.format("%s-%s", item.getPackageId(), category));

        File file = FileUtils.createFileForDownload(view.getApplicationContext(), filename, ".pdf");
        FileDestination destination = new FileDestination(file);

        JijiApp.app().getApi()
                .premiumPackageInvoicePDF(category, item.getPackageId(), destination, (response, status) -> {
                    // Any exception while hiding the progress, such as from a null view, is
                    // swallowed so the checks below still run.
                    try {
                        view.callbacks().progressHide();
                    }catch (Exception ignore) {}

                    // Proceeds only when handleError returns false; a missing or empty path opens
                    // nothing.
                    if (view != null && !view.handleError(status, response)) {
                        try {
                            if (!response.isNull("path")) {
                                String path = response.getString("path");
                                if (path!=null && !path.isEmpty()) {
                                    view.openDownloadedPdfFile(path);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void showPackagePicker() {
        userInteraction = true;
        List<PremiumServiceItem> items = dataSource.getPackagesForInvoice();

        // The current invoice package is passed along so the picker can mark it.
        view.showPackagePicker(items, dataSource.getInvoicePremiumService());
    }

    /**
     * Changing the category redraws everything through present, which also reruns setSection.
     */
    public void setCurrentCategory(String category) {
        userInteraction = true;
        dataSource.setCurrentCategory(category);
        present();
    }

    /**
     * Writes the state that setInitialData reads back under the same keys, plus the category as
     * extra and the section ordinal as fetch region.
     */
    public void saveToRequest(PageRequest request) {
        request.setExtra(dataSource.getCurrentCategory());
        if (request.getParams() == null) {
            request.setParams(new JSONObject());
        }
        dataSource.saveState(request.getParams());

        if (dataSource.getSection() != null) {
            request.setFetchRegion(dataSource.getSection().ordinal());
        }

        try {
            request.getParams().put("prev_duration", prevDuration);
            request.getParams().put("prev_power", prevPower);

            // Comma-joined ids, e.g. {12, 34} becomes "12,34" in set iteration order, matching the
            // split in setInitialData.
            String s = Strings.join(",", prevUseRemainingPackages);
            request.getParams().put("prev_remaining_packages", s);

            request.getParams().put("prev_use_bonus_balance", prevUseBonus);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The entered number is used by the next requestManagerCall; showPhoneNumber is left
     * unchanged.
     */
    public void setPhoneNumber(String enteredPhoneNumber) {
        phoneNumber = enteredPhoneNumber;
    }

    /**
     * A deeplink to one of the two premium layouts is resolved in place by switching section and
     * package. Any other deeplink is opened through the router, and an unparseable one is ignored.
     */
    public void openPromoBanner(PromoBanner banner) {
        PageRequest request = dataSource.parseDeeplink(banner.getDeppLink());
        if (request == null) return;
        if (request.layout_2 == R.layout.fragment_cat_premium_services
                || request.layout_2 == R.layout.fragment_cat_premium_home) {
            if (request.getUserExtra() != null) {
                Pair<PackageType, PremiumServiceItem> item = dataSource.findPackage(request.getUserExtra());
                if (item != null && item.second != null) {
                    // Setting the duration first makes setCurrentChartItem prefer the linked
                    // package's duration.
                    prevDuration = item.second.getDurationDays();
                    setSection(item.first, item.second);
                }
            }
        } else {
            view.callbacks().getRouter().open(request);
        }
    }

    /**
     * Copies the ticked package ids so the choice survives switching packages and saving to the
     * request.
     */
    private void saveCheckedRemainingPackagesState() {
        prevUseRemainingPackages.clear();
        for (RemainingPackageInfo ri : checkedPackagesToUse)
            prevUseRemainingPackages.add(ri.getId());
    }

    /**
     * Re-ticks those remainings of the current package whose ids were ticked before; with no saved
     * ids, nothing is ticked.
     */
    private void restoreCheckedRemainingPackagesState() {
        checkedPackagesToUse.clear();
        if (currentPackage != null
                && currentPackage.getRemainings() != null
                && !prevUseRemainingPackages.isEmpty()
                ) {
            for (RemainingPackageInfo ri : currentPackage.getRemainings()) {
                if (prevUseRemainingPackages.contains(ri.getId())) {
                    checkedPackagesToUse.add(ri);
                }
            }
        }
    }

    @Override
    public void onRemainingPackageChecked(RemainingPackageInfo remainingPackage, boolean checked) {
        if (checked)
            checkedPackagesToUse.add(remainingPackage);
        else
            checkedPackagesToUse.remove(remainingPackage);
        saveCheckedRemainingPackagesState();
        updateUserPreferredBalanceForBuying();
    }

    @Override
    public void onUseRemainingBalanceToggle(boolean checked) {
        if (checked)
            checkedPackagesToUse.addAll(currentPackage.getRemainings());
        else
            checkedPackagesToUse.clear();
        saveCheckedRemainingPackagesState();
        updateUserPreferredBalanceForBuying();
    }

    @Override
    public void onUseBonusBalanceToggle(boolean checked) {
        useBonusBalance = checked;
        prevUseBonus = checked;
        updateUserPreferredBalanceForBuying();
    }

    /**
     * Requires a current package; it returns that package's list as it is.
     */
    public List<RemainingPackageInfo> getAllRemainingsPackages() {
        return currentPackage.getRemainings();
    }

    public String getBonusBalanceText() {
        return currentPackage.getCashbackText();
    }

    /**
     * Offers every purchasable package of the current chart item with the same duration as item,
     * sorted by power; it does nothing before any chart item is selected.
     */
    public void openPackagePowerPicker(PremiumServiceItem item) {
        if (currentChartItem != null) {
            List<PremiumServiceItem> services = dataSource.getPremiumServicesForChartItem(currentChartItem);
            List<PremiumServiceItem> items = dataSource.filterPackagesForBuying(services);
            Collections.sort(items, (o1, o2) -> o1.getDurationDays() != o2.getDurationDays()
                    ? o1.getDurationDays() - o2.getDurationDays()
                    : o1.getPower() - o2.getPower());
            view.openPackagePowerPicker(
                    Stream.of(items)
                        .filter(pi -> pi.getDurationDays() == item.getDurationDays())
                        .toList(),
                    item);
        }
    }

    /**
     * Stores the power and rebuilds the current chart item, so setCurrentChartItem selects the
     * package with this power at the remembered duration.
     */
    public void setCurrentPackagePower(PremiumServiceItem item) {
        if (currentChartItem != null) {
            prevPower = item.getPower();
            setCurrentChartItem(currentChartItem);
        }
    }

    public String getPremiumCategory() {
        return dataSource.getCurrentCategory();
    }

    /**
     * BUY shows price and balance; CALL_ME, LABEL, ACTIVE_PACKAGE and ACTIVE_FREE show text or a
     * button; NONE hides the action area.
     */
    private enum PackageAction {
        BUY, CALL_ME, LABEL, ACTIVE_PACKAGE, ACTIVE_FREE, NONE
    }

}
