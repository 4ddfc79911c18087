/*
 * Shows the user's saved searches as a list with a subtitle header, an empty-state block and a
 * count in the top bar. A FavoriteSearchesPresenter created in onViewCreated handles loading,
 * deletion and state saving, and calls back into the view methods here. Tapping a search opens it
 * as a page request, the clear button deletes it, and the favorites tab replaces this page with
 * the favorite ads page. Refresh resets the presenter's data before reloading, while retry only
 * reloads.
 */
package ng.jiji.app.pages.favorites;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseLazyItemListPage;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.search.SearchRequestConverter;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.SimpleTextHolder;
import ng.jiji.views.recyclerview.PausableScrollListener;

public class FavoriteSearchesPage extends BaseLazyItemListPage
        implements IFavoriteSearchesView {

    private FavoriteSearchesPresenter presenter;
    private SimpleTextHolder subtitle;
    private View emptyBlock;
    private TextView searchesCountView;

    public FavoriteSearchesPage() {
        layout = R.layout.fragment_subscriptions;
    }


    protected SearchSubscriptionsAdapter adapter() {
        return (SearchSubscriptionsAdapter) adapter;
    }


    /**
     * The presenter is created and given the request before the views are bound, and present runs
     * last so its view callbacks find the list and empty block in place.
     */
    @Override
    public void onViewCreated(View view, Bundle data) {
        presenter = new FavoriteSearchesPresenter(this);
        presenter.setInitialData(request);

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
    protected void setupHeaders() {
        super.setupHeaders();

        // The subtitle starts as a single space and goes back to one whenever loading begins,
        // which clears the previous count text.
        adapter.addHeader(subtitle = new SimpleTextHolder(list));
        subtitle.setText(" ");
    }


    @Override
    public void showSearchesCount(int totalCount) {
        // The count view exists only after setupTopBar, so counts reported before then are
        // dropped.
        if (searchesCountView != null) {
            searchesCountView.setText(getString(R.string.count_tmpl, totalCount));
        }
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        // Refresh clears the presenter's data before loading again; retry skips this step.
        presenter.resetData();
        presenter.loadFavoriteSearches();
    }


    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        presenter.loadFavoriteSearches();
    }


    @Override
    public void showEmptyBlock() {
        emptyBlock.setVisibility(View.VISIBLE);
        hideLoadingError();
        // Passing null empties the adapter, and hiding the error leaves the empty block as the
        // only state shown.
        adapter().setItems(null);
    }


    @Override
    public void showFavoriteSearches(List<? extends SearchRequest> searches) {
        // For example, 3 searches render as "Found <b>3</b> favorite searches" with the 3 in bold.
        subtitle.setText(TextUtils.html(
                "Found <b>" + searches.size() + "</b> favorite searches"
        ));

        adapter().setItems(searches);
        emptyBlock.setVisibility(View.GONE);
    }


    @Override
    public void showLoadingState(boolean isLoading) {
        super.showLoadingState(isLoading);
        if (isLoading) {
            subtitle.setText(" ");
            emptyBlock.setVisibility(View.GONE);
        }
    }


    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.VISIBLE;
    }


    @Override
    public int getTopBarLayout() {
        return R.layout.menu_favorites;
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(R.id.favorites, R.id.subscribes);
    }


    @Override
    public void setupTopBar(TopBar topBar) {
        super.setupTopBar(topBar);
        topBar.findViewById(R.id.favorites_title).setActivated(false);
        topBar.findViewById(R.id.searches_title).setActivated(true);
        searchesCountView = topBar.findViewById(R.id.searches_count);
    }


    @Override
    protected SearchSubscriptionsAdapter createAdapter() {
        return new SearchSubscriptionsAdapter(getContext(), this);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cell views carry their SearchRequest in the tag, so both the row and its buttons are
        // cast back from it.
        if (id == R.id.view_ads || id == R.id.subscription) {
            openSearch((SearchRequest) view.getTag());

        } else if (id == R.id.clear) {
            presenter.deleteSubscription((SearchRequest) view.getTag());

        } else if (id == R.id.favorites) {
            callbacks.getRouter().openWithAnim(
                    RequestBuilder.makeFavorites(),
                    NavigationParams.PUSH_REPLACE()
            );

        } else if (id != R.id.subscribes) { // subscribes: no-op, the active tab
            super.onClick(view);
        }
    }


    private void openSearch(SearchRequest subscription) {
        // The presenter state and the clicked item's list position are saved into this page's
        // request before navigating away.
        presenter.saveStateToRequest(this.request);
        int pos = adapter().indexOf(subscription);
        saveScrollPosition(pos);

        // Only searches with a positive subscription id are marked as visited; the others skip the
        // API call.
        if (subscription.getSubscriptionId() > 0) {
            JijiApp.app().getApi().markSubscriptionAsVisited(subscription.getSubscriptionId());
        }

        // The saved search is converted into an ordinary page request and opened like any other
        // page.
        PageRequest r = new SearchRequestConverter().
                toPageRequest(subscription);
        open(r);
    }


    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.FAV;
    }


    @Override
    protected PausableScrollListener createScrollListener() {
        return null; // no infinite scroll here
    }

    @Override
    protected int getItemViewHeight() {
        return 0;
    }

    @Override
    protected CharSequence getTitle() {
        return "Subscriptions";
    }

    @Override
    public String getPageName() {
        return "SearchSubscriptions";
    }
}
