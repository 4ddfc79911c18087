/*
 * Static explainer page for premium services. It wires buttons that all open the premium home,
 * plus two links that scroll to the boost and top feature sections within the page. It has no
 * presenter: all behaviour is in its click handler.
 */
package ng.jiji.app.pages.premium.landing;

import android.os.Bundle;
import android.view.View;

import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.utils.ViewScroll;

public class CatPremiumServicesAboutPage extends BasePage {

    private View boostFeatures;
    private View topFeatures;

    public CatPremiumServicesAboutPage() {
        this.layout = R.layout.fragment_cat_premium_about;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSubviews(view);
    }

    /**
     * The two feature layouts are kept as fields because the see-features clicks scroll to them
     * later.
     */
    private void initSubviews(View view){
        boostFeatures = view.findViewById(R.id.boost_features_layout);
        topFeatures = view.findViewById(R.id.top_features_layout);
        view.findViewById(R.id.go_premium).setOnClickListener(this);
        view.findViewById(R.id.try_now_boost).setOnClickListener(this);
        view.findViewById(R.id.try_now_top).setOnClickListener(this);
        view.findViewById(R.id.see_features_boost).setOnClickListener(this);
        view.findViewById(R.id.see_features_top).setOnClickListener(this);

    }

    /**
     * The three call-to-action ids below each open the same premium home request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_premium:
                open(RequestBuilder.makeCatPremiumHome());
                break;
            case R.id.try_now_boost:
                open(RequestBuilder.makeCatPremiumHome());
                break;
            case R.id.try_now_top:
                open(RequestBuilder.makeCatPremiumHome());
                break;
            // These two scroll within this page rather than navigating, bringing the matching
            // feature section into view.
            case R.id.see_features_boost:
                ViewScroll.scrollIntoView(boostFeatures);
                break;
            case R.id.see_features_top:
                ViewScroll.scrollIntoView(topFeatures);
                break;
            // Ids not handled here go to the base page's click handling.
            default:
                super.onClick(v);
        }
    }

    @Override
    protected CharSequence getTitle() {
        // The &nbsp; entities keep "How does it work?" from breaking across lines in the title.
        return TextUtils.html("<b>Premium services</b>: <small>How&nbsp;does&nbsp;it&nbsp;work?</small>");
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }
}
