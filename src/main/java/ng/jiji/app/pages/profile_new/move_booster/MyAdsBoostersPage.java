/*
 * A screen that lists the profile's adverts so that one can be chosen to receive the booster from
 * a source advert. The page creates its MyAdsBoostersPresenter in onCreate and restores presenter
 * state from the page request once the view exists. It saves that state back on pause. List events
 * such as scrolling to the end, retry and refresh are forwarded to the presenter's loading
 * methods. Tapping a row's apply_booster view passes that view's AdEditableItem tag to
 * moveBooster.
 */
package ng.jiji.app.pages.profile_new.move_booster;

import android.os.Bundle;
import android.view.View;

import ng.jiji.app.R;
import ng.jiji.app.common.page.list.BaseLazyAdvertListPage;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.bl_entities.ad_editable.AdEditableItem;
import ng.jiji.imageloader.ImageLoader;

public class MyAdsBoostersPage extends BaseLazyAdvertListPage implements MyAdsBoostersPresenter.IMyAdsBoostersView {

    private MyAdsBoostersPresenter presenter;

    public MyAdsBoostersPage() {
        layout = R.layout.fragment_my_ads_boosters;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MyAdsBoostersPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: state is restored first, initList runs inside bindSubviews, and only
        // then does present() push the source advert and the adverts into the list.
        presenter.setInitialData(request);
        bindSubviews(view);
        presenter.present();
    }

    @Override
    public void bindSubviews(View fragmentView) {
        super.bindSubviews(fragmentView);
        initList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the loaded adverts, paging state and source advert in the request, so that
        // setInitialData can rebuild them later without a reload.
        presenter.saveToRequest(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the prompt to pick an advert again, with a Cancel action that
        // navigates back.
        showInstantMessageWithAction(getString(R.string.choose_ad_to_apply_booster),
                R.string.cancel, v -> back());
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }

    @Override
    public void showSourceBoosterAd(AdEditableItem item) {
        // Only the id is passed on, so the adapter can give that row the source layout.
        adapter().setBoosterSourceAdvertId(item.getId());
    }

    @Override
    protected MyAdsBoostersAdapter adapter() {
        // The cast assumes adapter was built by createAdapter, which returns a
        // MyAdsBoostersAdapter.
        return (MyAdsBoostersAdapter) adapter;
    }

    @Override
    public AdItemReferral getAdvertReferral() {
        return AdItemReferral.MY_ADS;
    }

    @Override
    protected CharSequence getTitle() {
        return "TOP+ management";
    }

    @Override
    protected MyAdsBoostersAdapter createAdapter() {
        ImageLoader imageLoader = new ImageLoader(getApplicationContext());
        imageLoader.setFadeAfterDownload(false, true);
        return new MyAdsBoostersAdapter(getApplicationContext(), this, imageLoader);
    }

    @Override
    public void onScrolledToEnd() {
        super.onScrolledToEnd();
        // The presenter ignores this while a load is running or once hasMore is false.
        presenter.loadMoreAds();
    }

    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        presenter.loadMoreAds();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Cancels any load in flight and starts again from page 1.
        presenter.reloadAds();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_booster:
                // The prompt snackbar is dismissed before the move starts; the view's tag must
                // hold the row's AdEditableItem, or this cast fails.
                hideSnackbar();
                presenter.moveBooster((AdEditableItem) v.getTag());
                break;

            default:
                super.onClick(v);
        }
    }
}
