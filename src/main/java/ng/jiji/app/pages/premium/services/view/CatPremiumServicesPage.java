package ng.jiji.app.pages.premium.services.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;

import java.util.List;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.adapters.premium.PremiumFooterHolder;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.premium.recommendations.PickerOrigin;
import ng.jiji.app.pages.premium.services.CatPremiumServicesPresenter;
import ng.jiji.app.pages.premium.services.model.PackageType;
import ng.jiji.app.pages.premium.services.model.PremiumChartItem;
import ng.jiji.app.pages.premium.services.model.PremiumPackageInfo;
import ng.jiji.app.utils.SystemActivityLauncher;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.premium_services.RemainingPackageInfo;
import ng.jiji.bl_entities.promo.PromoBanner;
import ng.jiji.utils.files.MimeType;
import ng.jiji.utils.texts.Strings;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONObject;

/**
 * The premium packages of one category: categories, the TOP and BOOST sections, the chart of a
 * section, the durations and powers of the chosen chart item, the balance choices, the buy button
 * and the invoice download. Everything the user does goes to CatPremiumServicesPresenter.
 */
public class CatPremiumServicesPage extends BasePage implements ICatPremiumServicesView {

    private CatPremiumServicesPresenter presenter;

    private View bannerBlock;
    private SVGImageView bannerView;
    private LinearLayout categoriesLayout;
    private TextView topTab;
    private TextView boostTab;
    private LinearLayout chartLayout;
    private TextView promoHeader;
    private TextView promoDescription;
    private TextView packageTitle;
    private TextView advantages;
    private LinearLayout durationsLayout;
    private TextView power;
    private View callManagerLayout;
    private EditText phone;
    private TextView callMe;
    private TextView packageAction;
    private RemainingsViewHolder remainings;
    private View buyFooter;
    private PremiumFooterHolder footer;
    private TextView footNotes;
    private TextView invoicePackage;

    public CatPremiumServicesPage() {
        layout = R.layout.fragment_cat_premium_services;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new CatPremiumServicesPresenter(this);
        restrictSection();
        presenter.setInitialData(request);
        initSubviews(view);
        presenter.present();
    }

    /**
     * A request for one section keeps it in fetchRegion (RequestBuilder.makePremiumServices); it
     * becomes the section the data source starts with unless one was saved.
     */
    private void restrictSection() {
        int region = request.getFetchRegion();
        if (region >= 0 && region < PackageType.values().length) {
            if (request.getParams() == null) {
                request.setParams(new JSONObject());
            }
            try {
                if (!request.getParams().has("current_section")) {
                    request.getParams().put("current_section", PackageType.values()[region].name());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initSubviews(View view) {
        bannerBlock = view.findViewById(R.id.svg_banner_block);
        bannerView = view.findViewById(R.id.svg_banner);
        categoriesLayout = view.findViewById(R.id.categories_layout);
        topTab = view.findViewById(R.id.top_title);
        boostTab = view.findViewById(R.id.boost_title);
        topTab.setOnClickListener(v -> presenter.setSection(PackageType.TOP, null));
        boostTab.setOnClickListener(v -> presenter.setSection(PackageType.BOOST, null));
        chartLayout = view.findViewById(R.id.premium_chart);
        promoHeader = view.findViewById(R.id.promo_header);
        promoDescription = view.findViewById(R.id.promo_description);
        packageTitle = view.findViewById(R.id.premium_package_title);
        advantages = view.findViewById(R.id.premium_advantages);
        durationsLayout = view.findViewById(R.id.durations);
        power = view.findViewById(R.id.premium_power);
        power.setOnClickListener(v -> presenter.openPackagePowerPicker((PremiumServiceItem) v.getTag()));
        callManagerLayout = view.findViewById(R.id.call_manager_layout);
        phone = view.findViewById(R.id.phone);
        callMe = view.findViewById(R.id.call_me);
        callMe.setOnClickListener(v -> {
            if (phone.getVisibility() == View.VISIBLE) {
                presenter.setPhoneNumber(phone.getText().toString());
            }
            presenter.requestManagerCall((PremiumServiceItem) v.getTag());
        });
        packageAction = view.findViewById(R.id.package_action);
        remainings = new RemainingsViewHolder(view.findViewById(R.id.remaining_balance_block), presenter, presenter, this);
        buyFooter = view.findViewById(R.id.buy_footer);
        footer = new PremiumFooterHolder(buyFooter, this);
        footer.showCompareButton(true);
        footNotes = view.findViewById(R.id.premium_footnotes);
        view.findViewById(R.id.download_invoice).setOnClickListener(this);
        invoicePackage = view.findViewById(R.id.invoice_package);
        invoicePackage.setOnClickListener(this);
    }

    @Override
    protected void saveViewState() {
        if (presenter != null) {
            presenter.saveToRequest(request);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buy) {
            presenter.buyPackage((PremiumServiceItem) v.getTag());
        } else if (id == R.id.compare_ad_types) {
            open(RequestBuilder.makeComparePremiumServices());
        } else if (id == R.id.download_invoice) {
            presenter.downloadInvoice();
        } else if (id == R.id.invoice_package) {
            presenter.showPackagePicker();
        } else if (id == R.id.use_remaining_panel) {
            String formatted = Strings.join("", Stream.of(presenter.getAllRemainingsPackages())
                    .map(item -> String.format("<br><b>%s</b> on <b>%s</b>", item.getMoneyText(), item.getName()))
                    .toList());
            SmallDialogs.remainingBalanceInfoDialog(getActivityContext(), true,
                    TextUtils.htmlFormat("Today your remaining balance is%s", formatted), null);
        } else if (id == R.id.use_cashback_panel) {
            SmallDialogs.remainingBalanceInfoDialog(getActivityContext(), true,
                    TextUtils.htmlFormat("Your bonus balance is <b>%s</b>", presenter.getBonusBalanceText()), null);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected CharSequence getTitle() {
        return "Premium services";
    }

    @Override
    public String getPageName() {
        return "PremiumServices";
    }

    @Override
    protected boolean isSupportLiveChatMenuVisible() {
        return true;
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }

    @Override
    protected CatPremiumServicesPresenter presenter() {
        return presenter;
    }

    private TextView addOption(LinearLayout container, CharSequence text, boolean selected, View.OnClickListener listener) {
        TextView option = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_premium_option, container, false);
        option.setText(text);
        option.setSelected(selected);
        option.setOnClickListener(listener);
        container.addView(option);
        return option;
    }

    private static void select(ViewGroup container, int index) {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void showCategories(List<PremiumCategoryViewModel> categories, String currentCategory) {
        categoriesLayout.removeAllViews();
        for (PremiumCategoryViewModel category : categories) {
            TextView option = addOption(categoriesLayout, category.getTitle(),
                    category.getKey().equals(currentCategory),
                    v -> presenter.setCurrentCategory(category.getKey()));
            option.setCompoundDrawablesWithIntrinsicBounds(0, category.getIcon(), 0, 0);
        }
    }

    @Override
    public void showCurrentTab(PackageType type) {
        topTab.setSelected(type == PackageType.TOP);
        boostTab.setSelected(type == PackageType.BOOST);
    }

    @Override
    public void showPackagesOnChart(List<PremiumChartItem> chart, PackageType type, PremiumChartItem currentBoostItem, int currentIndex) {
        chartLayout.removeAllViews();
        for (int i = 0; i < chart.size(); i++) {
            PremiumChartItem item = chart.get(i);
            final int index = i;
            TextView option = addOption(chartLayout, item.getTitle(), i == currentIndex, v -> {
                select(chartLayout, index);
                presenter.setCurrentChartItem(item);
            });
            // the user's active boost is marked
            option.setActivated(item == currentBoostItem);
        }
    }

    @Override
    public void animateToChartItem(PremiumPackageInfo sectionData, PremiumChartItem currentBoostItem, int fromIndex, int toIndex, Runnable onEnd) {
        select(chartLayout, toIndex);
        onEnd.run();
    }

    @Override
    public void showInvoicePresentation(PremiumServiceItem invoicePackage) {
        new AlertDialog.Builder(getActivityContext())
                .setTitle(invoicePackage.getFullTitle())
                .setMessage(invoicePackage.getPriceText())
                .setPositiveButton(R.string.download_invoice, (d, w) -> presenter.downloadInvoice())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void showCurrentInvoicePremiumService(PremiumServiceItem item) {
        invoicePackage.setText(item == null ? "Choose premium service" : item.getTitle());
    }

    @Override
    public void showCallManagerPhonePrompt(PremiumServiceItem item, String phoneNumber, boolean showPhone) {
        callManagerLayout.setVisibility(View.VISIBLE);
        phone.setVisibility(showPhone ? View.VISIBLE : View.GONE);
        phone.setText(phoneNumber);
        callMe.setTag(item);
    }

    @Override
    public void showManagerCallSuccess(String message) {
        callManagerLayout.setVisibility(View.GONE);
        showInstantMessage(1_000, message);
    }

    @Override
    public void showPackageDurations(List<PremiumServiceItem> items, PremiumServiceItem selected) {
        durationsLayout.removeAllViews();
        durationsLayout.setVisibility(items == null ? View.GONE : View.VISIBLE);
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            PremiumServiceItem item = items.get(i);
            final int index = i;
            addOption(durationsLayout, item.getDurationText(), item == selected, v -> {
                select(durationsLayout, index);
                presenter.setCurrentPackage(item);
            });
        }
    }

    @Override
    public void showPackagePowers(List<PremiumServiceItem> items, PremiumServiceItem selected) {
        power.setVisibility(items == null || selected == null ? View.GONE : View.VISIBLE);
        if (selected != null) {
            power.setText(selected.getPowerText());
            power.setTag(selected);
        }
    }

    @Override
    public void openPackagePowerPicker(List<PremiumServiceItem> items, PremiumServiceItem selected) {
        new AlertDialog.Builder(getActivityContext())
                .setItems(Stream.of(items).map(PremiumServiceItem::getPowerText).toList().toArray(new CharSequence[0]),
                        (dialog, which) -> presenter.setCurrentPackagePower(items.get(which)))
                .show();
    }

    @Override
    public void showPremiumPackageAdvantages(PremiumServiceItem item) {
        String text = item == null ? null
                : item.hasAdvantageMain() ? item.getAdvantageMain()
                : item.hasSaleText() ? item.getSaleText() : null;
        advantages.setVisibility(text == null ? View.GONE : View.VISIBLE);
        advantages.setText(text == null ? null : TextUtils.html(text));
    }

    @Override
    public void showActivePackageVariation(PremiumServiceItem item) {
        packageTitle.setText(item == null ? null : item.getFullTitle());
        packageTitle.setActivated(item != null && item.isActive());
    }

    @Override
    public void showPromoHeader(String text, boolean show, boolean animate) {
        promoHeader.setVisibility(show ? View.VISIBLE : View.GONE);
        promoHeader.setText(text == null ? null : TextUtils.html(text));
    }

    @Override
    public void showPromoDescription(String text, boolean show, boolean animate) {
        promoDescription.setVisibility(show ? View.VISIBLE : View.GONE);
        promoDescription.setText(text == null ? null : TextUtils.html(text));
    }

    @Override
    public void showPackageActionText(CharSequence text) {
        callManagerLayout.setVisibility(View.GONE);
        buyFooter.setVisibility(View.GONE);
        packageAction.setVisibility(View.VISIBLE);
        packageAction.setText(text);
    }

    @Override
    public void showPackageOtherAction(String text, PremiumServiceItem item) {
        buyFooter.setVisibility(View.GONE);
        packageAction.setVisibility(View.GONE);
        callManagerLayout.setVisibility(View.VISIBLE);
        callMe.setText(text);
        callMe.setTag(item);
    }

    @Override
    public void hidePackageAction() {
        callManagerLayout.setVisibility(View.GONE);
        buyFooter.setVisibility(View.GONE);
        packageAction.setVisibility(View.GONE);
    }

    @Override
    public void showPackageFootNotes(String footNotesHtml) {
        footNotes.setVisibility(footNotesHtml == null ? View.GONE : View.VISIBLE);
        footNotes.setText(footNotesHtml == null ? null : TextUtils.html(footNotesHtml));
    }

    @Override
    public void showPackageBuyAction(PremiumServiceItem item, String buyText, CharSequence price, String discount) {
        callManagerLayout.setVisibility(View.GONE);
        packageAction.setVisibility(View.GONE);
        buyFooter.setVisibility(View.VISIBLE);
        footer.showPriceDiscount(discount);
        footer.showPriceButton(buyText, price, item);
    }

    @Override
    public void showPriceDiscount(String discount) {
        footer.showPriceDiscount(discount);
    }

    @Override
    public void showRemainingBalance(List<RemainingPackageInfo> packages) {
        remainings.showRemainingsPackages(packages);
    }

    @Override
    public void updateCheckedPackagesWithBalance(String formattedMoney, Set<RemainingPackageInfo> checked) {
        remainings.updateCheckedPackages(formattedMoney, checked);
    }

    @Override
    public void showAvailableBonusBalance(String bonusBalance, boolean enabled) {
        remainings.showCashback(bonusBalance, enabled);
    }

    @Override
    public void showDiscountDetails(CharSequence details, boolean highColor) {
        footer.showDiscountDetails(details, highColor);
    }

    @Override
    public void hideUserBalanceInfo() {
        remainings.hide();
    }

    @Override
    public void showPackagePicker(List<PremiumServiceItem> items, PremiumServiceItem current) {
        new AlertDialog.Builder(getActivityContext())
                .setTitle("Choose Premium Service")
                .setItems(Stream.of(items).map(PremiumServiceItem::getFullTitle).toList().toArray(new CharSequence[0]),
                        (dialog, which) -> presenter.setCurrentInvoicePackage(items.get(which)))
                .show();
    }

    @Override
    public void openBuy(PremiumServiceItem item) {
        open(RequestBuilder.makeBuyPackage(item, PickerOrigin.PREMIUM_PACKAGES));
    }

    @Override
    public void openDownloadedPdfFile(String path) {
        try {
            SystemActivityLauncher.viewFile(this, MimeType.PDF, path);
        } catch (ActivityNotFoundException e) {
            showInstantMessage(1000, "No applications found to view PDF-file");
        }
    }

    @Override
    public void showPromoBanner(PromoBanner promoBanner, SVG svg) {
        if (promoBanner != null && svg != null) {
            bannerView.setSVG(svg);
            bannerView.setOnClickListener(v -> presenter.openPromoBanner(promoBanner));
            bannerBlock.setVisibility(View.VISIBLE);
        } else {
            bannerBlock.setVisibility(View.GONE);
        }
    }
}
