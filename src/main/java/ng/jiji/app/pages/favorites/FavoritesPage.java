/*
 * Lists the user's favorite ads with paging, an empty-state block and an ad count in the top bar.
 * onAttach wires the API gateway, the favorites cache and one shared ad list parser into a
 * FavoritesModel and a FavoritesPresenter. onViewCreated then gives the presenter the saved
 * request state, binds the views and presents. The presenter calls back into the view methods here
 * to show ads, the count, the empty state and similars for sold ads. Scrolling to the end,
 * refresh, retry, unfavoriting and tab taps are forwarded to the presenter.
 */
package ng.jiji.app.pages.favorites;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.adapters.AdvertAdapter;
import ng.jiji.app.adapters.FavoritesAdapter;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseLazyAdvertListPage;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.utils.collections.Sets;
import ng.jiji.views.cells.SpaceViewHolder;

/**
 * Список избранных объявлений
 */
public class FavoritesPage extends BaseLazyAdvertListPage
        implements IFavoritesView {

    private FavoritesPresenter presenter;
    private TextView advertsCountView;
    private View emptyBlock;


    public FavoritesPage() {
        layout = R.layout.fragment_favorites;
    }


    /**
     * The presenter is built here, so it already exists when onViewCreated uses it. One parser
     * instance serves the gateway, the model and the presenter, so network and cached ads go
     * through the same format.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        IListParser<AdItem> adListParser = Parsers.forAdList();
        FavoritesModel model = new FavoritesModel(
                new FavoriteAdsGateway(JijiApp.app().getApiService(), adListParser),
                JijiApp.app().getFavoritesCache(),
                adListParser
        );
        presenter = new FavoritesPresenter(this, model, adListParser);
    }


    @Override
    public void onViewCreated(View view, Bundle data) {
        // State from the request is restored before binding and presenting, so the first display
        // already reflects it.
        presenter.setInitialState(request);
        bindSubviews(view);
        presenter.present();
    }


    @Override
    public void bindSubviews(View view) {
        super.bindSubviews(view);
        emptyBlock = view.findViewById(R.id.empty_block);
        initList();
    }


    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        // Retry continues paging from where loading failed instead of reloading the whole list.
        presenter.loadMoreFavorites();
    }


    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.VISIBLE;
    }


    @Override
    public void showLoadingState(boolean isLoading) {
        super.showLoadingState(isLoading);

        if (isLoading) {
            emptyBlock.setVisibility(View.GONE);
        }
    }


    @Override
    public int getTopBarLayout() {
        return R.layout.menu_favorites;
    }


    @Override
    public AdItemReferral getAdvertReferral() {
        return AdItemReferral.FAV;
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(R.id.favorites, R.id.subscribes);
    }

    @Override
    public void setupTopBar(TopBar topBar) {
        super.setupTopBar(topBar);

        advertsCountView = topBar.findViewById(R.id.adverts_count);
        topBar.findViewById(R.id.favorites_title).setActivated(true);
        topBar.findViewById(R.id.searches_title).setActivated(false);
    }


    @Override
    protected void setupHeaders() {
        super.setupHeaders();

        adapter.addHeader(new SpaceViewHolder(list));
    }


    @Override
    protected AdvertAdapter createAdapter() {
        return new FavoritesAdapter(getContext(), this);
    }


    @Override
    public void showEmptyBlock() {
        // Only reveals the block; the adapter and the error state are left as they are.
        emptyBlock.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sold_advert || id == R.id.advert_similars) {
            presenter.soldAdvertClicked((AdItem) view.getTag());

        } else if (id == R.id.fav) {
            // Unfavoriting acts only when the tapped view's tag holds an AdItem.
            if (view.getTag() != null && view.getTag() instanceof AdItem) {
                presenter.removeAdFromFav((AdItem) view.getTag());
            }

        } else if (id == R.id.favorites) {
            // Tapping the already active favorites tab reloads the list.
            presenter.reloadFavorites();

        } else if (id == R.id.subscribes) {
            // The saved searches page replaces this one; that page returns here with PUSH_REPLACE.
            callbacks.getRouter().openWithAnim(
                    RequestBuilder.makeFavoriteSearches(),
                    NavigationParams.REPLACE()
            );

        } else {
            super.onClick(view);
        }
    }


    @Override
    protected void saveListStateAtItem(IListItem item) {
        super.saveListStateAtItem(item);
        // The presenter state is written into the same request right after the base class saves
        // the list position.
        presenter.saveState(request);
    }


    @Override
    public void openSoldAdvertSimilars(AdItem soldAdvert, PageRequest r) {
        // The position is saved at the sold ad before the similars page opens.
        saveListStateAtItem(soldAdvert);
        open(r);
    }


    @Override
    public void showFavorites(List<AdItem> adverts) {
        // Arriving ads clear any loading error and hide the empty block.
        hideLoadingError();
        adapter().setItems(adverts);
        emptyBlock.setVisibility(View.GONE);
    }


    @Override
    public void showTotalCount(int count) {
        if (advertsCountView != null) {
            advertsCountView.setText(getString(R.string.count_tmpl, count));
        }
    }


    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.FAV;
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        presenter.reloadFavorites();
    }


    @Override
    public void onScrolledToEnd() {
        super.onScrolledToEnd();
        // Reaching the end of the list asks the presenter for the next page.
        presenter.loadMoreFavorites();
    }


    @Override
    protected FavoritesPresenter presenter() {
        return presenter;
    }


    @Override
    public String getPageName() {
        return "Favorites";
    }
}
