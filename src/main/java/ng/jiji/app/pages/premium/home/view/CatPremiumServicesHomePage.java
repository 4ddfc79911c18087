/*
 * Fragment page for the premium-services home. onViewCreated creates the presenter, hands it the
 * page request, binds subviews and then asks the presenter to present. The presenter calls back
 * into showCategories and showPromoBanner. Clicks on category circles go back to the presenter
 * with the category key stored in each view's tag. The "how it works" link opens the about page
 * directly.
 */
package ng.jiji.app.pages.premium.home.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Stream;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.premium.home.CatPremiumServicesHomePresenter;
import ng.jiji.app.pages.premium.services.view.PremiumCategoryViewModel;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.bl_entities.promo.PromoBanner;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import ng.jiji.views.layouts.FlowLimitedLayout;

public class CatPremiumServicesHomePage extends BasePage implements ICatPremiumServicesHomeView {

    private FlowLimitedLayout categoriesContainer;
    private CatPremiumServicesHomePresenter presenter;
    private View bannerBlock;
    private SVGImageView bannerView;

    public CatPremiumServicesHomePage(){
        this.layout = R.layout.fragment_cat_premium_home;
    }

    /**
     * initSubviews must run before present, because present triggers showCategories, which uses
     * categoriesContainer.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new CatPremiumServicesHomePresenter(this);
        presenter.setInitialData(request);
        initSubviews(view);
        presenter.present();
    }

    /**
     * Presenting again recomputes the circle widths for the new screen width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        presenter.present();
    }

    @Override
    public void showCategories(List<PremiumCategoryViewModel> categories){
        // Clearing first lets repeated present calls replace the circles instead of appending
        // duplicates.
        categoriesContainer.removeAllViews();

        float margin = getResources().getDimension(R.dimen.premium_category_circles_spacing);
        int availableWidth = getResources().getDisplayMetrics().widthPixels - (int)margin;
        float widthItems = getResources().getDimension(R.dimen.premium_category_circles_min_width) + margin;
        int height = getResources().getDimensionPixelSize(R.dimen.premium_category_circles_min_height);

        // Columns are as many (min width + spacing) slots as fit, capped at the category count.
        // Example: 1080px screen, spacing 16, min width 200 gives available width 1064 and slot
        // 216. 1064/216 gives 4 columns. With 3 categories it drops to 3, so each width is 1064/3
        // = 354 (integer division) minus 16 = 338.
        int maxCols = (int)(availableWidth / widthItems);
        maxCols = maxCols > categories.size() ? categories.size() : maxCols;
        int width = (int)(availableWidth / maxCols - margin) ;

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        Stream.of(categories).forEach(cat -> {
            View view = inflater.inflate(R.layout.block_premium_category_circle_home, categoriesContainer, false);
            ImageView catIcon = view.findViewById(R.id.cat_icon);
            catIcon.setImageResource(cat.getIcon());
            TextView catTitle = view.findViewById(R.id.cat_title);
            catTitle.setText(cat.getTitle());
            // The tag carries the category key that onClick passes to the presenter.
            view.setTag(cat.getKey());
            view.setOnClickListener(this);
            // Every circle gets the same computed width and fixed minimum height, so the row fills
            // the available width evenly.
            FlowLimitedLayout.LayoutParams flp = new FlowLimitedLayout.LayoutParams(width, height);
            flp.horizontalSpacing = (int)margin;
            view.setLayoutParams(flp);
            categoriesContainer.addView(view);
        });
    }

    /**
     * Finds the category container and banner views, and routes clicks on the how_it_works view to
     * this page's onClick.
     */
    private void initSubviews(View view){
        categoriesContainer = view.findViewById(R.id.categories_layout);
        View view1 = view.findViewById(R.id.how_it_works);
        view1.setOnClickListener(this);
        bannerBlock = view.findViewById(R.id.svg_banner_block);
        bannerView = view.findViewById(R.id.svg_banner);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Category circles are matched by this id. Their tag, set in showCategories, is the
            // key sent to the presenter.
            case R.id.premium_category:
                presenter.premiumServicesRequest((String) v.getTag());
                break;
            case R.id.how_it_works:
                open(RequestBuilder.makeAboutCatPremium());
                break;
            // Other ids fall through to the base page's click handling.
            default:
                super.onClick(v);
        }
    }

    @Override
    protected CharSequence getTitle() {
        return "Premium services";
    }

    @Override
    protected boolean isSupportLiveChatMenuVisible() {
        return true;
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }

    /**
     * Hides the banner block when either argument is null. Otherwise it sizes the banner to the
     * screen width and shows it.
     */
    @Override
    public void showPromoBanner(PromoBanner promoBanner, SVG svg) {
        if (promoBanner != null && svg != null) {
            float aspect = svg.getDocumentAspectRatio();
            if (aspect > 0) {
                float density = getResources().getDisplayMetrics().density;
                int width = getResources().getDisplayMetrics().widthPixels;
                // Horizontal margin of 16dp on each side, converted to pixels.
                int margin = Math.round(2 * 16 * density);
                // Height follows the SVG aspect ratio over the width left after margins. Example:
                // 1080px wide, density 3 gives margin 96, and aspect 2 gives 984/2 = 492px.
                int height = Math.round((width - margin) / aspect);
                // A positive maximum caps the height. In the example, a 120dp maximum becomes
                // 360px, which replaces 492. A zero or negative maximum means no cap.
                if (promoBanner.getMaxBannerHeightDP() > 0) {
                    final int min = Math.round(promoBanner.getMaxBannerHeightDP() * density);
                    if (height > min) height = min;
                }
                ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
                lp.height = height;
                bannerView.setLayoutParams(lp);
            }
            // If the aspect ratio is not positive, the existing layout height is kept but the SVG
            // is still shown.
            bannerView.setSVG(svg);
            bannerBlock.setVisibility(View.VISIBLE);
        } else {
            bannerBlock.setVisibility(View.GONE);
        }
    }
}
