/*
 * Fragment showing a server-defined advert list, with loading and impression tracking handed to a
 * DynamicAdsPresenter whose view it implements. The presenter is built in onAttach, so it exists
 * before onViewCreated passes it the request, builds the list and asks it to present.
 * Scroll-to-end, retry and refresh call back into the presenter for more pages or the first page.
 * Shown and opened adverts are reported to it. On pause it is marked inactive and its state is
 * written back to the request.
 */
package ng.jiji.app.pages.lists.dynamic_ads;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ng.jiji.analytics.impressions.ListingCTRTracker;
import ng.jiji.animations.recycleview.animators.BaseItemAnimator;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.adapters.AdvertAdapter;
import ng.jiji.app.common.page.list.BaseLazyAdvertListPage;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.utils.collections.Sets;
import ng.jiji.views.cells.SimpleTextHolder;

public class DynamicAdsListPage
    extends BaseLazyAdvertListPage
        implements DynamicAdsPresenter.IView
{

    private DynamicAdsPresenter presenter;

    private SimpleTextHolder subtitle;

    public DynamicAdsListPage() {
        layout = R.layout.fragment_dynamic_ads;
    }


    @Override
    public int getTopBarLayout() {
        return R.layout.menu_def_back;
    }


    @Override
    public AdItemReferral getAdvertReferral() {
        return AdItemReferral.DYNAMIC;
    }

    @Override
    public Map<String, Object> getPageParameters() {
        Map<String, Object> params = new HashMap<>();
        params.put("url", request.getExtra());
        params.put("content", request.getExtraData());
        return params;
    }

    @Override
    protected CharSequence getTitle() {
        // Uses the request's user extra as the title when present, otherwise the app name.
        return (request != null && request.getUserExtra() != null)
            ? request.getUserExtra()
            : getString(R.string.app_name);
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        presenter = new DynamicAdsPresenter(this,
            new ListingCTRTracker(getApplicationContext(),
                JijiApp.app().getImpressionsStorage()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Initial data must reach the presenter before bindSubviews and present, and the scroll
        // position is restored only after present.
        presenter.setInitialData(request);
        bindSubviews(view);
        presenter.present();
        restoreScrollPosition();
    }

    @Override
    public void bindSubviews(View view) {
        super.bindSubviews(view);
        initList();
    }

    @Override
    protected AdvertAdapter createAdapter() {
        DynamicAdsListAdapter a = new DynamicAdsListAdapter(getContext(), this);
        a.setAdPool(JijiApp.app().getSponsoredAdsManager().defaultPoolForHome());
        // Each advert row shown on screen is logged as a non-click impression; non-advert items
        // are ignored.
        a.setOnViewHolderShownListener((holder, item, factItemIndex) -> {
            if (item instanceof AdItem) {
                presenter.logImpression((AdItem) item, false);
            }
            return false;
        });
        return a;
    }

    @Override
    protected void openAdvert(AdItem item) {
        // Logged as a click impression before navigation.
        presenter.logImpression(item, true);
        super.openAdvert(item);
    }

    @Override
    public void setupHeaders() {
        // Clearing first means repeated calls leave a single header, and subtitle always refers to
        // the holder that showSubtitle writes to.
        adapter.removeHeaders();

        adapter.addHeader(
            subtitle = new SimpleTextHolder(LayoutInflater.from(getContext())
                .inflate(R.layout.item_dynamic_header, list, false),
                R.layout.item_dynamic_header)
        );
    }

    @Override
    public void showSubtitle(CharSequence subtitle) {
        this.subtitle.setText(subtitle);
    }

    @Override
    protected BaseItemAnimator createItemAnimator() {
        BaseItemAnimator ia = super.createItemAnimator();
        // Zero move and remove durations make those list changes apply without animation.
        ia.setMoveDuration(0);
        ia.setRemoveDuration(0);
        return ia;
    }


    @Override
    public void onScrolledToEnd() {
        if (!isFinishing()) {
            presenter.loadMoreAds();
        }
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(
            R.id.title
        );
    }


    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        presenter.loadMoreAds();
    }



    @Override
    public void onRefresh() {
        super.onRefresh();
        presenter.loadFirstPage();
    }



    @Override
    public void onPause() {
        // Null when the fragment was never attached; presenter state is saved before
        // super.onPause.
        if (presenter != null) {
            presenter.onViewInactive();
            presenter.saveToRequest(request);
        }
        super.onPause();
    }



    @Override
    public String getPageName() {
        return "DynamicAds";
    }
}
