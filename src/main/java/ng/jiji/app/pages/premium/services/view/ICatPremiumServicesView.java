package ng.jiji.app.pages.premium.services.view;

import java.util.List;
import java.util.Set;

import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.app.pages.premium.services.model.PackageType;
import ng.jiji.app.pages.premium.services.model.PremiumChartItem;
import ng.jiji.app.pages.premium.services.model.PremiumPackageInfo;
import ng.jiji.app.promo.IBannerView;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.premium_services.RemainingPackageInfo;
import ng.jiji.utils.permissions.IPermissionListener;

/**
 * The premium services page of a category, as CatPremiumServicesPresenter fills it.
 */
public interface ICatPremiumServicesView extends IBasePageView, IBannerView {

    void showCategories(List<PremiumCategoryViewModel> categories, String currentCategory);

    void showCurrentTab(PackageType type);

    void showPackagesOnChart(List<PremiumChartItem> chart, PackageType type, PremiumChartItem currentBoostItem, int currentIndex);

    void animateToChartItem(PremiumPackageInfo sectionData, PremiumChartItem currentBoostItem, int fromIndex, int toIndex, Runnable onEnd);

    void showInvoicePresentation(PremiumServiceItem invoicePackage);

    void showCurrentInvoicePremiumService(PremiumServiceItem item);

    void showCallManagerPhonePrompt(PremiumServiceItem item, String phone, boolean showPhone);

    void showManagerCallSuccess(String message);

    void showPackageDurations(List<PremiumServiceItem> items, PremiumServiceItem selected);

    void showPackagePowers(List<PremiumServiceItem> items, PremiumServiceItem selected);

    void openPackagePowerPicker(List<PremiumServiceItem> items, PremiumServiceItem selected);

    void showPremiumPackageAdvantages(PremiumServiceItem item);

    void showActivePackageVariation(PremiumServiceItem item);

    void showPromoHeader(String text, boolean show, boolean animate);

    void showPromoDescription(String text, boolean show, boolean animate);

    void showPackageActionText(CharSequence text);

    void showPackageOtherAction(String text, PremiumServiceItem item);

    void hidePackageAction();

    void showPackageFootNotes(String footNotesHtml);

    void showPackageBuyAction(PremiumServiceItem item, String buyText, CharSequence price, String discount);

    void showPriceDiscount(String discount);

    void showRemainingBalance(List<RemainingPackageInfo> remainings);

    void updateCheckedPackagesWithBalance(String formattedMoney, Set<RemainingPackageInfo> checked);

    void showAvailableBonusBalance(String bonusBalance, boolean enabled);

    void showDiscountDetails(CharSequence details, boolean highColor);

    void hideUserBalanceInfo();

    void showPackagePicker(List<PremiumServiceItem> items, PremiumServiceItem current);

    void openBuy(PremiumServiceItem item);

    void openDownloadedPdfFile(String path);

    boolean ensurePermissionsGranted(String[] permissions, int requestCode, IPermissionListener callbacks);
}
