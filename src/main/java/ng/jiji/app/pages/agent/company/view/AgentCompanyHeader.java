package ng.jiji.app.pages.agent.company.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.annimon.stream.Stream;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.agent.entities.Company;
import ng.jiji.agent.entities.GiveDiscountPackageInfo;
import ng.jiji.app.R;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.StaticViewHolder;

import org.json.JSONArray;

/**
 * Fixed header above the company's ad list. Taps on the company info, stats, invoices, sync,
 * resend, new-ad, create-invoice and give-discount controls go to the listener passed in; the two
 * "see all" toggles are handled here.
 */
class AgentCompanyHeader extends StaticViewHolder {
    public static final int LAYOUT = R.layout.block_agent_company_ads_header;

    private View synchronizeBut;
    private View resendBut;
    private TextView companyDetails;
    private ImageView companyPhoto;
    private final View invoices;
    private View discountBlock;
    private TextView discountTitle;
    private TextView discountPackages;
    private View discountSeeAll;

    private View giveDiscountBlock;
    private View giveDiscountSeeAll;
    private TextView giveDiscountTitle;
    private LinearLayout giveDiscountPackagesBlock;
    private TextView giveDiscountButton;
    private RadioGroup giveDiscountPkgCategory;
    private List<String> giveDiscountCategories;
    private RadioGroup giveDiscountPkgPercent;
    private List<Integer> giveDiscountPercents;
    private RadioGroup giveDiscountPackagesGroup;
    private List<GiveDiscountPackageInfo> giveDiscountPackageInfos;

    /**
     * Sync starts visible and resend starts hidden; fill() then sets both from the company.
     */
    AgentCompanyHeader(View view, View.OnClickListener listener) {
        super(view, LAYOUT);

        view.findViewById(R.id.add_advert).setOnClickListener(listener);
        view.findViewById(R.id.companyStats).setOnClickListener(listener);
        synchronizeBut = view.findViewById(R.id.synchronize);
        synchronizeBut.setOnClickListener(listener);
        synchronizeBut.setVisibility(View.VISIBLE);
        resendBut = view.findViewById(R.id.resend);
        resendBut.setOnClickListener(listener);
        resendBut.setVisibility(View.GONE);
        companyDetails = view.findViewById(R.id.companyInfo);
        companyDetails.setOnClickListener(listener);
        companyPhoto = view.findViewById(R.id.companyPhoto);
        invoices = view.findViewById(R.id.invoices);
        invoices.setOnClickListener(listener);
        discountBlock = view.findViewById(R.id.block_company_discount);
        discountPackages = discountBlock.findViewById(R.id.discount_packages);
        discountTitle = discountBlock.findViewById(R.id.discount_title);
        discountSeeAll = discountBlock.findViewById(R.id.see_all);
        discountSeeAll.setOnClickListener(this::expandDiscountPackages);
        view.findViewById(R.id.company_create_invoice).setOnClickListener(listener);

        giveDiscountBlock = view.findViewById(R.id.block_company_give_discount);
        giveDiscountTitle = giveDiscountBlock.findViewById(R.id.give_discount_title);
        giveDiscountSeeAll = giveDiscountBlock.findViewById(R.id.give_discount_toggle);
        giveDiscountSeeAll.setOnClickListener(this::expandGiveDiscount);
        giveDiscountPackagesBlock = giveDiscountBlock.findViewById(R.id.give_discount_packages);
        giveDiscountPkgCategory = giveDiscountBlock.findViewById(R.id.give_discount_pkg_category);
        giveDiscountPkgPercent = giveDiscountBlock.findViewById(R.id.give_discount_pkg_percent);
        giveDiscountPackagesGroup = giveDiscountPackagesBlock.findViewById(R.id.give_discount_package_group);
        giveDiscountButton = giveDiscountPackagesBlock.findViewById(R.id.give_discount_button);
        giveDiscountButton.setOnClickListener(listener);
    }

    /**
     * Both arguments are ignored. The state is read from the checked buttons instead. Category and
     * percent button ids are indexes into the sorted distinct lists, so each group needs a checked
     * button.
     */
    private void updateGiveDiscountPackages(RadioGroup group,
                                            int checkedId) {
        String category = giveDiscountCategories
                .get(giveDiscountPkgCategory.getCheckedRadioButtonId());
        int percent = giveDiscountPercents
                .get(giveDiscountPkgPercent.getCheckedRadioButtonId());
        int selectedIndex = giveDiscountPackagesGroup.getCheckedRadioButtonId();
        // A package button's id is its index in the full giveDiscountPackageInfos list, not its
        // position in the group. That lets get(id) map a checked button back to its package.
        GiveDiscountPackageInfo selectedPackage = (selectedIndex >= 0) ?
                giveDiscountPackageInfos.get(selectedIndex) :
                null;

        // The listener is detached while the buttons are rebuilt. The tag is set once after the
        // check() below.
        giveDiscountPackagesGroup.setOnCheckedChangeListener(null);
        giveDiscountPackagesGroup.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(giveDiscountPackagesBlock.getContext());
        // map() is used for its side effect: it adds one button per matching package, in name
        // order.
        List<GiveDiscountPackageInfo> packages = Stream.of(giveDiscountPackageInfos)
                .filter(pkg -> category.equals(pkg.getCategory()))
                .filter(pkg -> pkg.getPercent() == percent)
                .sortBy(GiveDiscountPackageInfo::getName)
                .map(pkg -> {
                    addRadioButton(inflater, giveDiscountPackagesGroup,
                            giveDiscountPackageInfos.indexOf(pkg),
                            pkg.getName(),
                            false);
                    return pkg;
                })
                .toList();
        // Keep the picked package across filter changes by matching its name. For example, "Gold"
        // picked at 10% stays picked after switching to 20%, if a "Gold" exists there.
        selectedIndex = -1;
        if (selectedPackage != null) {
            for (GiveDiscountPackageInfo pkg : packages)
                if (pkg.getName().equals(selectedPackage.getName())) {
                    selectedIndex = giveDiscountPackageInfos.indexOf(pkg);
                    break;
                }
        }
        // When there is no earlier pick, or it is absent from this filter, the first listed
        // package is checked.
        if (selectedIndex < 0 && giveDiscountPackagesGroup.getChildCount() > 0) {
            selectedIndex = giveDiscountPackagesGroup.getChildAt(0).getId();
        }
        giveDiscountPackagesGroup.check(selectedIndex);
        giveDiscountButton.setTag(selectedIndex >= 0 ? giveDiscountPackageInfos.get(selectedIndex) : null);
        // From here on, each pick stores the package on the give-discount button. The page's click
        // handler reads it back from the tag.
        giveDiscountPackagesGroup
                .setOnCheckedChangeListener((g, id) ->
                        giveDiscountButton.setTag(giveDiscountPackageInfos.get(id)));
    }

    private void addRadioButton(LayoutInflater inflater,
                                RadioGroup group,
                                int index,
                                String title) {
        // The first button added to an empty group starts checked, so every rebuilt group has a
        // selection.
        addRadioButton(inflater, group, index, title, group.getChildCount() == 0);
    }

    private void addRadioButton(LayoutInflater inflater,
                                RadioGroup group,
                                int index,
                                String title,
                                boolean selected) {
        RadioButton pButton = (RadioButton) inflater
                .inflate(R.layout.block_radio_button, group, false);
        pButton.setText(title);
        pButton.setId(index);
        pButton.setChecked(selected);
        group.addView(pButton);
    }

    /**
     * A null company is ignored and the previous contents stay. The holder can be filled again, so
     * every branch sets each view's state.
     */
    void fill(Company company, IImageLoaderHelper helper) {
        if (company == null) return;

        // Only companies with a real id above zero can sync, resend the SMS or show invoices.
        boolean canSync = company.getRealId() > 0;
        if (!canSync) {
            synchronizeBut.setEnabled(false);
            resendBut.setVisibility(View.GONE);
            invoices.setVisibility(View.GONE);
        } else {
            synchronizeBut.setEnabled(true);
            resendBut.setVisibility(company.canResendSMS() ?
                    View.VISIBLE : View.GONE);
            invoices.setVisibility(View.VISIBLE);
        }
        companyDetails.setText(company.info());

        String photoUrl = company.imageUrl();
        if (photoUrl != null && !photoUrl.isEmpty()) {
            helper.getImageLoader().loadImageUrl(
                    photoUrl, companyPhoto, ImageView.ScaleType.CENTER_CROP,
                    R.drawable.profile, ImageView.ScaleType.CENTER_CROP,
                    helper.getImageBestSize());
        } else {
            companyPhoto.setImageResource(R.drawable.profile);
            companyPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if (company.hasDiscount() && company.hasDiscountInfo()) {
            discountBlock.setVisibility(View.VISIBLE);
            discountTitle.setText(company.getDiscountTitle());

            JSONArray packages = company.getDiscountPackages();
            if (packages != null && packages.length() > 0) {
                discountPackages.setVisibility(View.VISIBLE);

                // Packages are joined with <br> and rendered as HTML, one per line.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < packages.length(); i++) {
                    if (i > 0) sb.append("<br>");
                    sb.append(packages.optString(i));
                }
                discountPackages.setText(TextUtils.html(sb.toString()));

                // More than four packages are collapsed to a fixed height, and "see all" removes
                // the limit. The else branch resets the height left from an earlier fill.
                if (packages.length() > 4) {
                    discountPackages.setMaxHeight(
                            discountPackages.getResources().getDimensionPixelSize(
                                    R.dimen.agent_collapsed_packages_height)
                    );
                    discountSeeAll.setVisibility(View.VISIBLE);
                } else {
                    discountPackages.setMaxHeight(Integer.MAX_VALUE);
                    discountSeeAll.setVisibility(View.GONE);
                }
            } else {
                discountPackages.setVisibility(View.GONE);
                discountSeeAll.setVisibility(View.GONE);
            }

        } else {
            discountBlock.setVisibility(View.GONE);
        }

        if (company.getGiveDiscountLeftText() != null) {
            giveDiscountBlock.setVisibility(View.VISIBLE);
            giveDiscountTitle.setText(company.getGiveDiscountLeftText());
            // The options list is collapsed again on each fill. The toggle is shown only when
            // there are options, so expandGiveDiscount always sees a non-empty list.
            giveDiscountPackageInfos = company.getGiveDiscountOptions();
            giveDiscountPackagesBlock.setVisibility(View.GONE);
            giveDiscountSeeAll.setVisibility(
                    giveDiscountPackageInfos == null || giveDiscountPackageInfos.isEmpty() ?
                            View.GONE :
                            View.VISIBLE
            );

        } else {
            giveDiscountBlock.setVisibility(View.GONE);
        }
    }

    /**
     * One-way expand; the next fill() collapses it again.
     */
    private void expandDiscountPackages(View view) {
        discountSeeAll.setVisibility(View.GONE);
        discountPackages.setMaxHeight(Integer.MAX_VALUE);
    }

    private void expandGiveDiscount(View view) {
        // HashSet.add returns false for repeats, so the filter keeps the first of each value. For
        // example, percents 20, 10, 20 become buttons "10%" and "20%".
        Set<Integer> seenPercents = new HashSet<>();
        giveDiscountPercents = Stream.of(giveDiscountPackageInfos)
                .map(GiveDiscountPackageInfo::getPercent)
                .filter(seenPercents::add)
                .sortBy(percent -> percent)
                .toList();

        Set<String> seenCategories = new HashSet<>();
        giveDiscountCategories = Stream.of(giveDiscountPackageInfos)
                .map(GiveDiscountPackageInfo::getCategory)
                .filter(seenCategories::add)
                .sortBy(cat -> cat)
                .toList();

        LayoutInflater inflater = LayoutInflater.from(giveDiscountPackagesBlock.getContext());
        // Groups are emptied first so that pressing the toggle again does not duplicate buttons.
        giveDiscountPkgPercent.removeAllViews();
        Stream.of(giveDiscountPercents)
                .map(percent -> String.valueOf(percent) + "%")
                .forEachIndexed((index, percent) ->
                        addRadioButton(inflater, giveDiscountPkgPercent, index, percent));
        giveDiscountPkgCategory.removeAllViews();
        // Underscores become spaces before capitalizing. The button ids still index the raw
        // category values.
        Stream.of(giveDiscountCategories)
                .map(cat -> cat.replace("_", " "))
                .map(TextUtils::capitalizeWords)
                .forEachIndexed((index, cat) ->
                        addRadioButton(inflater, giveDiscountPkgCategory, index, cat));
        // The package list is built once, after the percent and category buttons exist, because it
        // reads their checked ids. The listeners are attached afterwards.
        updateGiveDiscountPackages(null, 0);
        giveDiscountPkgCategory.setOnCheckedChangeListener(this::updateGiveDiscountPackages);
        giveDiscountPkgPercent.setOnCheckedChangeListener(this::updateGiveDiscountPackages);

        giveDiscountPackagesBlock.setVisibility(View.VISIBLE);
        giveDiscountSeeAll.setVisibility(View.GONE);
    }

    void setSynchronizeEnabled(boolean allow) {
        synchronizeBut.setEnabled(allow);
    }
}
