/*
 * Home screen fragment: a lazily loaded list of recommended ads below header rows, under a
 * collapsing search bar in the top bar. The header rows are optional home buttons, optional
 * personal recommendations, a categories grid and a trending splitter. HomePresenter, created in
 * onCreate, owns the data; onViewCreated binds views, gives the presenter the saved request and
 * calls present. The presenter then pushes results back through showCategories, showAdverts and
 * showRecommendations. Scroll offsets drive the back-to-top button, the search-bar size and the
 * tab bar, and reaching the end asks the presenter for more ads. Clicks from every header arrive
 * at onClick and are dispatched by view id.
 */
package ng.jiji.app.pages.home.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import ng.jiji.analytics.impressions.ListingCTRTracker;
import ng.jiji.animations.recycleview.animators.BaseItemAnimator;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.adapters.CategorizedAdvertAdapter;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseLazyAdvertListPage;
import ng.jiji.app.config.Flags;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.managers.adcontacts.AdvertListContactsManager;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.home.HomePresenter;
import ng.jiji.app.pages.home.PersonalRecommendation;
import ng.jiji.app.pages.search.SearchRequestConverter;
import ng.jiji.app.pages.search_filters.FiltersPickerActivity;
import ng.jiji.app.pages.search_filters.ISearchFilterCallbacks;
import ng.jiji.app.presentation.AppHint;
import ng.jiji.app.presentation.HintsPresenter;
import ng.jiji.app.presentation.PresentationAnimation;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.app.views.searchbar.ISearchRequestPage;
import ng.jiji.app.views.searchbar.SearchBarNew;
import ng.jiji.app.windows.RocketGameActivity;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.list_item.CategoryItem;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.datasets.CategoriesCache;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.interfaces.ICancellable;
import ng.jiji.views.adapters.BaseHeaderFooterAdapter;
import ng.jiji.views.adapters.BaseItemAdapter;
import ng.jiji.views.cells.TypedViewHolder;
import ng.jiji.views.recyclerview.EndlessLinearOnScrollListener;
import ng.jiji.views.recyclerview.PausableScrollListener;
import ng.jiji.youtube.YouTubeActivity;

public class HomeCategoriesPage
        extends BaseLazyAdvertListPage
        implements
            IHomeView,
            ISearchFilterCallbacks,
            ISearchRequestPage
{

    /**
     * Created in onCreate, so it is null before then; onConfigurationChanged and onStart check for
     * that.
     */
    private HomePresenter presenter;

    /**
     * Its height is the threshold for showing back-to-top and the distance scrollToTrending
     * scrolls.
     */
    private HomeCategoriesViewHolder categoriesHeader;
    /**
     * Stays null when personal recommendations are disabled by flag, and showRecommendations then
     * does nothing.
     */
    private HomePersonalRecommendationsViewHolder recommendationsHeader;
    private AdvertListContactsManager adContactsManager;
    private SearchBarNew searchBar;
    private EndlessLinearOnScrollListener scrollListener;
    private View backToTop;
    /**
     * Non-null only while a demo scroll started by showCategoriesDemo(true) is running.
     */
    private ICancellable demoAnimation;

    /**
     * Created on the first non-empty recommendations list and released in onDetach.
     */
    private ImageLoader recommendationsImageLoader;

    public HomeCategoriesPage() {
        this.layout = R.layout.fragment_categories;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new HomePresenter(
                this,
                new ListingCTRTracker(getApplicationContext(), JijiApp.app().getImpressionsStorage())
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: views are bound before the list is set up, and the presenter gets the
        // request before present pushes data into the view.
        bindSubviews(view);
        presenter.setInitialData(request);
        initList();
        presenter.present();
        if (request.isDemo()) {
            showCategoriesDemo(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (presenter != null) {
            // Presents again after a configuration change; the null check covers a change that
            // arrives before onCreate.
            presenter.present();
        }
    }

    @Override
    protected BaseItemAnimator createItemAnimator() {
        BaseItemAnimator animator = super.createItemAnimator();
        // Zero move and remove durations make items jump to their new places without animating.
        animator.setMoveDuration(0);
        animator.setRemoveDuration(0);
        return animator;
    }

    @Override
    public void showCategories(List<? extends CategoryItem> items) {
        categoriesHeader.showCategories(items);
    }

    @Override
    public void showAdverts(List<? extends IListItem> adverts, boolean clear) {
        super.showAdverts(adverts, clear);
    }

    @Override
    protected void setupHeaders() {
        super.setupHeaders();

        // Created first, but added after the optional headers, so it always sits below them.
        categoriesHeader = new HomeCategoriesViewHolder(
                getLayoutInflater()
                    .inflate(HomeCategoriesViewHolder.LAYOUT, list, false),
                this
        );
        // Headers appear in addHeader order: home buttons, personal recommendations, categories,
        // then the trending splitter. The first two each depend on a flag.
        if (Flags.isActive("app_home_buttons")) {
            adapter.addHeader(
                    new HomeButtonsViewHolder(
                            getLayoutInflater()
                                    .inflate(HomeButtonsViewHolder.LAYOUT, list, false),
                            this
                    )
            );
        }

        if (Flags.isPersonalRecommendationsEnabled()) {
            recommendationsHeader = new HomePersonalRecommendationsViewHolder(
                    getLayoutInflater()
                            .inflate(HomePersonalRecommendationsViewHolder.LAYOUT, list, false),
                    this
            );
            adapter.addHeader(recommendationsHeader);
        }

        adapter.addHeader(categoriesHeader);
        adapter.addHeader(new TrendingSplitterHolder(
                getLayoutInflater().inflate(TrendingSplitterHolder.LAYOUT, list, false)
        ));
    }

    @Override
    protected BaseHeaderFooterAdapter<? extends RecyclerView.ViewHolder> createAdapter() {
        CategorizedAdvertAdapter adapter = new CategorizedAdvertAdapter(getApplicationContext(), this);
        // Sponsored slots in this list draw from the home ad pool.
        adapter.setAdPool(JijiApp.app().getSponsoredAdsManager().defaultPoolForHome());
        adapter.setOnViewHolderShownListener(new BaseItemAdapter.OnViewHolderShownListener<IListItem>() {
            // Belongs to this adapter's listener, so the new_trending_items interaction is logged
            // once, on the first ad shown.
            private boolean firstShown = false;
            @Override
            public boolean onItemViewHolderShown(RecyclerView.ViewHolder holder, IListItem item, int adapterPosition) {
                if (item instanceof AdItem) {
                    if (!firstShown) {
                        Flags.logInteraction("new_trending_items");
                        firstShown = true;
                    }
                    // Shown ads are logged with false; openAdvert logs the same ad with true when
                    // it is clicked.
                    presenter.logImpression((AdItem) item, false);
                }
                return false;
            }
        });
        return adapter;
    }

    @Override
    public void onPause() {
        // Saves the list state into the request before going inactive, so restoreScrollPosition
        // can use it when the page returns.
        presenter.saveToRequest(request);
        presenter.onViewInactive();
        super.onPause();
    }

    @Override
    public AdvertListContactsManager getAdContactsManager() {
        // Created on first use and then reused for the life of the page.
        if (adContactsManager == null) {
            adContactsManager = new AdvertListContactsManager(this);
        }
        return adContactsManager;
    }

    @Override
    public void restoreScrollPosition() {
        boolean shouldFixPersonalRecommendations = true;
        // No saved position. With recommendations on, the list starts scrolled by the search bar's
        // max minus min height. For example, a max of 120 and a min of 56 give an offset of -64,
        // so content starts 64 pixels higher.
        if (request.getPageAdapterPosition() <= 0 && request.getPageAdapterExtraOffset() == 0) {
            if (Flags.isPersonalRecommendationsEnabled()) {
                int maxHeight = getResources().getDimensionPixelSize(R.dimen.search_bar_new_max_height);
                int minHeight = getResources().getDimensionPixelSize(R.dimen.search_bar_new_min_height);
                layoutManager.scrollToPositionWithOffset(0, -(maxHeight - minHeight));
                showBackToTopButton(false);
            } else {
                showBackToTopButton(false);
                shouldFixPersonalRecommendations = false;
            }
        } else {
            // A saved extra offset restores the exact pixel position; without one, only the
            // adapter position is restored.
            if (request.getPageAdapterExtraOffset() != 0) {
                layoutManager.scrollToPositionWithOffset(
                        request.getPageAdapterPosition(),
                        request.getPageAdapterExtraOffset()
                );
            } else {
                layoutManager.scrollToPosition(request.getPageAdapterPosition());
            }
            // Back-to-top shows whenever the saved position is past the first item.
            showBackToTopButton(request.getPageAdapterPosition() > 0);
        }
        // Skipped only when there was no saved position and recommendations are off. Otherwise the
        // search bar gets size ratio 0, the opposite of the 1 that scrollToTop sets, and the
        // listener's initial Y is set to the same value scrollToTop uses.
        if (shouldFixPersonalRecommendations) {
            try {
                if (searchBar != null) {
                    searchBar.setSizeRatio(0);
                    scrollListener.setDummyInitialY(Integer.MAX_VALUE / 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Re-enables the scroll listener on a later turn of the UI thread, but only if the page is
        // not finishing.
        list.post(() -> {
            try {
                if (!isFinishing()) {
                    scrollListener.setScrollListenerEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // The saved state is consumed, so a later restore with no new save takes the top-of-list
        // path.
        request.setPageAdapterPosition(0);
        request.setPageAdapterExtraOffset(0);
        request.setSelectedItemIndex(-1);
    }

    @Override
    public int getAppliedFiltersCount() {
        // No params counts as zero filters; otherwise the count is what the params' length()
        // reports.
        return request.getParams() == null ? 0 : request.getParams().length();
    }

    @Override
    protected PausableScrollListener createScrollListener() {
        // The accurate listener receives the absolute Y offset. Back-to-top appears once the
        // offset passes the categories header height, and that check is skipped while the height
        // is still 0. The search bar resizes with the same offset.
        this.scrollListener = new EndlessLinearOnScrollListener(layoutManager)
            .withLazyLoadListener(this)
            .withAccurateScrollListener(absoluteY -> {
                if (backToTop != null && categoriesHeader.itemView.getHeight() > 0) {
                    showBackToTopButton(absoluteY > categoriesHeader.itemView.getHeight());
                }
                if (searchBar != null) {
                    searchBar.handleScroll(absoluteY);
                }
            })
            .withSignificantMotionListener((absoluteY, direction) -> {
                // The tab bar is shown when direction equals RecyclerView.SCROLL_STATE_IDLE or the
                // offset is negative, and hidden otherwise.
                if (callbacks != null) {
                    callbacks.tabbar().show(
                            direction == RecyclerView.SCROLL_STATE_IDLE || absoluteY < 0
                    );
                }
            });
            return scrollListener;
    }

    private void showBackToTopButton(boolean isShown) {
        int newVisibility = isShown ? View.VISIBLE : View.GONE;
        // Visibility changes only when it differs, since this runs on every scroll event.
        if (backToTop.getVisibility() != newVisibility) {
            backToTop.setVisibility(newVisibility);
        }
    }

    @Override
    public void bindSubviews(View view) {
        super.bindSubviews(view);
        backToTop = view.findViewById(R.id.backToTop);
        backToTop.setOnClickListener(this);
    }

    @Override
    public void onScrolledToEnd() {
        if (!isFinishing()) {
            // No more ads are requested once the page has started finishing.
            presenter.loadRecommendedAds();
        }
    }

    @Override
    public AdItemReferral getAdvertReferral() {
        return AdItemReferral.TRENDING;
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_search_new_expanded;
    }

    @Override
    public void setupTopBar(TopBar bar) {
        super.setupTopBar(bar);

        searchBar = bar.findViewById(R.id.search_panel);
        if (searchBar != null) {
            // The bar acts as a dummy entry point with a filters button showing the current filter
            // count.
            searchBar.setupAsDummySearchbar(this);
            searchBar.setupBackButton(null);
            searchBar.setupFilters(this, true, false);
            searchBar.updateFiltersCount(getAppliedFiltersCount());
        }
    }

    public void showCategoriesDemo(boolean show) {
        if (isFinishing() || list == null) {
            return;
        }
        if (show) {
            // Only one demo animation runs at a time; repeated calls with true do nothing.
            if (demoAnimation == null) {
                demoAnimation = PresentationAnimation.animateScroll(this, list, 0);
            }
        } else if (demoAnimation != null) {
            demoAnimation.cancel();
            demoAnimation = null;
            // After cancelling, the list returns to the top 100 ms later through scrollToTop.
            list.postDelayed(this::scrollToTop, 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showHints();
    }

    private void showHints() {
        // Two hints are tried: one anchored at the search panel and one at the tab bar's post-ad
        // button. The hints presenter decides whether each one is shown.
        HintsPresenter hintsPresenter = callbacks.hintsPresenter();

        hintsPresenter.showHintIfNeeded(
                AppHint.HOME_SEARCH,
                searchBar.getSearchPanel()
        );

        hintsPresenter.showHintIfNeeded(
                AppHint.TAB_POST_AD,
                callbacks.tabbar().getPostad()
        );
    }

    @Override
    public void scrollToTrending() {
        try {
            // Scrolls down by one categories-header height; a layout failure is caught and only
            // printed.
            list.smoothScrollBy(0, categoriesHeader.itemView.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        // A retry also asks the presenter for recommended ads again.
        presenter.loadRecommendedAds();
    }

    @Override
    public void showRecommendations(List<PersonalRecommendation> recommendations) {
        if (recommendationsHeader != null) {
            // The loader is created only when there is something to load. A null or empty list
            // still reaches fill, with whatever loader exists, possibly null.
            if (recommendationsImageLoader == null && recommendations != null && !recommendations.isEmpty()) {
                recommendationsImageLoader = new ImageLoader(getApplicationContext());
            }
            recommendationsHeader.fill(recommendations, recommendationsImageLoader);
        }
    }

    @Override
    public void onDetach() {
        try {
            if (recommendationsImageLoader != null) {
                // Stops pending image work and frees memory, and clears the field so a later
                // showRecommendations creates a fresh loader.
                recommendationsImageLoader.stopTasksAndClearMemory();
                recommendationsImageLoader = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.personal_recommendation) {
            // The recommendation travels as the clicked view's tag.
            presenter.openPersonalRecommendation((PersonalRecommendation) view.getTag());
        } else if (viewId == R.id.hot_deals) {
            presenter.openHotDealsPage();
        } else if (viewId == R.id.how_to_sell) {
            startActivity(YouTubeActivity.createIntent(
                    getActivityContext(),
                    JijiApp.app().getConfigProvider()
                            .getPrefs()
                            .getString("youtube_how_to_sell", getString(R.string.youtube_how_to_sell))
            ));
        } else if (viewId == R.id.how_to_buy) {
            startActivity(YouTubeActivity.createIntent(
                    getActivityContext(),
                    JijiApp.app().getConfigProvider()
                            .getPrefs()
                            .getString("youtube_how_to_buy", getString(R.string.youtube_how_to_buy))
            ));
        } else if (viewId == R.id.play_game) {
            startActivity(new Intent(getActivityContext(), RocketGameActivity.class));
        } else if (viewId == R.id.search_bar_dummy) {
            open(RequestBuilder.makeSearchHistory(true));
        } else if (viewId == R.id.backToTop) {
            scrollToTop();
        } else if (viewId == R.id.category) {
            // The saved position is reset before the tag checks, so an ignored click still changes
            // the request state.
            request.setPageAdapterPosition(0);
            request.setSelectedItemIndex(1);
            if (!(view.getTag() instanceof CategoryItem)) {
                return;
            }
            int catId = (int) ((CategoryItem)view.getTag()).getId();
            // Category id 0 is ignored.
            if (catId == 0) {
                return;
            }
            // A category without its own page opens its subcategory list; one with its own page
            // opens a limited advert list. Category 9 opens subcategories instead when the
            // app_real_estate_subcategories flag is on. In every branch the region is the
            // request's region when it is positive, otherwise the region saved in Prefs.
            if (!CategoriesCache.hasOwnCategoryPage(catId)) {
                open(RequestBuilder.makeSubcat(
                        catId,
                        request.getRegionId() > 0 ? request.getRegionId() : Prefs.getRegion(getApplicationContext())
                ));
            } else {
                open(
                    catId == 9 && Flags.isActive("app_real_estate_subcategories")
                    ? RequestBuilder.makeSubcat(
                            catId,
                            request.getRegionId() > 0 ? request.getRegionId() : Prefs.getRegion(getApplicationContext())
                    )
                    : RequestBuilder.makeAdvertListCategoryLimited(
                            catId,
                            request.getRegionId() > 0 ? request.getRegionId() : Prefs.getRegion(getApplicationContext())
                    )
                );
            }
        } else if (viewId == R.id.trending_ads) {
            presenter.trendingClicked();
        } else {
            super.onClick(view);
        }
    }

    private void scrollToTop() {
        if (isFinishing()) {
            return;
        }
        // The search bar is set to ratio 1 and the listener is disabled, so the jump to position 0
        // does not produce scroll callbacks.
        searchBar.setSizeRatio(1);
        scrollListener.setDummyInitialY(Integer.MAX_VALUE / 2);
        scrollListener.setScrollListenerEnabled(false);
        list.scrollToPosition(0);
        // After the jump, hides back-to-top, re-enables the listener and recalibrates its Y from
        // the list's real position.
        list.post(() -> {
            if (!isFinishing()) {
                showBackToTopButton(false);
                scrollListener.setScrollListenerEnabled(true);
                scrollListener.fixAccurateYPosition(list);
            }
        });
    }

    @Override
    protected void openAdvert(AdItem item) {
        // A click is logged as an impression with true before the advert opens.
        presenter.logImpression(item, true);
        super.openAdvert(item);
    }

    /* ------------------------------------------------------------------------
     *  ISearchFilterCallbacks
     */

    @Override
    public void openFiltersForPage() {
        // Opens the filter picker with the current page request converted to a SearchRequest.
        FiltersPickerActivity.start(this, new SearchRequestConverter().parsePageRequest(request), 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onViewStarted();
        }
    }

    @Override
    public void applyFiltersToPage(SearchRequest request) {
        // Applied filters replace this page with a page built from the search request.
        callbacks.getRouter().openWithAnim(
                new SearchRequestConverter().toPageRequest(request),
                NavigationParams.REPLACE()
        );
    }

    @Override
    public void saveQueryToPageState(String query) {
        // The typed query is kept in the request's user extra.
        request.setUserExtra(query);
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.HOME;
    }

    @Override
    public Map<String, String> extractSearchParams() {
        return null;
    }

    @Override
    public String getPageName() {
        return "Home";
    }

    @Override
    protected CharSequence getTitle() {
        return "Jiji - Buy and Sell";
    }

    /**
     * Optional header with four shortcut buttons; each one sends clicks to the page's onClick.
     */
    private static class HomeButtonsViewHolder extends TypedViewHolder {

        private static final int LAYOUT = R.layout.block_home_buttons;

        HomeButtonsViewHolder(View view, View.OnClickListener listener) {
            super(view, LAYOUT);
            view.findViewById(R.id.play_game).setOnClickListener(listener);
            view.findViewById(R.id.how_to_buy).setOnClickListener(listener);
            view.findViewById(R.id.how_to_sell).setOnClickListener(listener);
            view.findViewById(R.id.hot_deals).setOnClickListener(listener);
        }
    }

}
