package ng.jiji.app.pages.search.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.impressions.IImpressionsStorage;
import ng.jiji.analytics.impressions.ListingCTRTracker;
import ng.jiji.animations.recycleview.animators.BaseItemAnimator;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.adapters.AdvertAdapter;
import ng.jiji.app.adapters.cells.AdItemHolder;
import ng.jiji.app.adapters.cells.ExtendAdsListViewHolder;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.form.view.BaseFormView;
import ng.jiji.app.common.page.list.BaseLazyAdvertListPage;
import ng.jiji.app.fields.HighlightableFilterViewFactory;
import ng.jiji.app.fields.QuickFilterViewFactory;
import ng.jiji.app.fields.SortOrderField;
import ng.jiji.app.fields.TimePeriodField;
import ng.jiji.app.managers.AdvertManager;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.pickers.category.CategoryTreePickerActivity;
import ng.jiji.app.pages.pickers.region.RegionTreePickerActivity;
import ng.jiji.app.pages.search.FilterValue;
import ng.jiji.app.pages.search.SearchAdsPresenter;
import ng.jiji.app.pages.search.SearchRequestConverter;
import ng.jiji.app.pages.search.model.SearchAdsModel;
import ng.jiji.app.pages.search_filters.FiltersPickerActivity;
import ng.jiji.app.pages.search_filters.ISearchFilterCallbacks;
import ng.jiji.app.pages.search_filters.view.FilterFormView;
import ng.jiji.app.presentation.AppHint;
import ng.jiji.app.presentation.HintsPageHelper;
import ng.jiji.app.presentation.PresentationAnimation;
import ng.jiji.app.storage.attributes.AttributesGateway;
import ng.jiji.app.storage.attributes.AttributesModel;
import ng.jiji.app.storage.svg.SVGLoader;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.app.views.searchbar.SearchListener;
import ng.jiji.app.views.searchbar.SearchToFiltersBar;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.contact_buttons.AdButtonType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.filters.ITopSelectionViewModel;
import ng.jiji.bl_entities.filters.TopSelectionFilter;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.categories.providers.ICategoriesProvider;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.CategoryField;
import ng.jiji.fields.fields.RegionField;
import ng.jiji.monetize.BaseAdPool;
import ng.jiji.utils.interfaces.ICancellable;
import ng.jiji.views.animations.AnimUtils;
import ng.jiji.views.fields.AppearanceSettings;
import ng.jiji.views.recyclerview.EndlessLinearOnScrollListener;
import ng.jiji.views.recyclerview.PausableScrollListener;

import org.json.JSONObject;

public class SearchAdsPage extends BaseLazyAdvertListPage implements ISearchAdsView, ISearchFilterCallbacks, SearchListener {

    protected SearchAdsPresenter presenter;

    private EndlessLinearOnScrollListener onScrollListener;
    private SearchToFiltersBar searchBar;
    private PriceValuationPromoViewHolder valuationPromoPanel;
    private TopSelectionHeaderHolder topSelectionHeader;
    private SearchInfoViewHolder searchInfo;
    private QuickFiltersHeaderHolder filtersPanel;
    private SortFiltersHeaderHolder sortFiltersPanel;
    private ICancellable demoAnimation;
    private HintsPageHelper hintsHelper;
    
    private BaseFormView formView;

    private boolean wasStopped = false;
    private int pageHeight = 0;
    private int significantScrollHeight = 5;
    private boolean isHintShownForCurrentAdsList = false;

    public SearchAdsPage() {
        layout = R.layout.fragment_adverts;
    }

    /**
     * The top category travels in the fragment arguments, which onViewCreated passes to the
     * presenter.
     */
    public static SearchAdsPage newInstanceWithinTopCategory(int categoryId) {
        SearchAdsPage ap = new SearchAdsPage();
        Bundle args = new Bundle();
        args.putInt("fixed_top_category", categoryId);
        ap.setArguments(args);
        return ap;
    }

    /**
     * Order matters: the presenter gets its data before the form view and subviews are built, and
     * present() runs last so every view it fills already exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.setInitialData(request, getArguments());
        formView = new FilterFormView(this, presenter, new QuickFilterViewFactory(getContext()));
        bindSubviews(view);
        initList();

        presenter.present();
    }

    /**
     * The presenter is built here so that it exists before onViewCreated hands it the request and
     * arguments. The application context falls back to the page's own getApplicationContext() when
     * the attach context returns null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Context ctx = context.getApplicationContext();
        if (ctx == null) ctx = getApplicationContext();

        AttributesGateway attributesGateway = new AttributesGateway(JijiApp.app().getApiService());
        AttributesModel attributesModel = new AttributesModel(ctx, attributesGateway);
        SearchAdsModel model = new SearchAdsModel(ctx, attributesModel);

        IImpressionsStorage impressionsStorage = JijiApp.app().getImpressionsStorage();
        ListingCTRTracker ctrTracker = new ListingCTRTracker(ctx, impressionsStorage);
        presenter = new SearchAdsPresenter(this, model, ctrTracker);
    }

    /**
     * Zero move and remove durations make list changes apply instantly.
     */
    @Override
    protected BaseItemAnimator createItemAnimator() {
        BaseItemAnimator animator = super.createItemAnimator();
        animator.setMoveDuration(0L);
        animator.setRemoveDuration(0L);
        return animator;
    }

    @Override
    protected PausableScrollListener createScrollListener() {
        pageHeight =
                getResources().getDisplayMetrics().heightPixels;
        // Two density-independent pixels converted to pixels. For example, density 3.0 gives 6 px,
        // so a dy of 5 is ignored away from the top.
        significantScrollHeight =
                (int)(2 * getResources().getDisplayMetrics().density);
        onScrollListener = new EndlessLinearOnScrollListener(layoutManager)
                .withSignificantMotionListener(this);
        onScrollListener.setHandleZeroScroll(false);
        // Stays disabled until showAdverts delivers the first batch, so scroll events before any
        // data do not toggle the search bar.
        onScrollListener.setScrollListenerEnabled(false);
        return onScrollListener;
    }

    /**
     * Picks which half of the search bar to show. Within one screen height of the top, and only
     * while the listener trusts its y position, the search panel shows. Elsewhere, scrolling down
     * by more than the threshold shows the filters panel and scrolling up shows the search panel.
     * Smaller moves away from the top change nothing.
     */
    @Override
    public void onVerticalScroll(int dy, int y) {
        if (isFinishing()) return;
        super.onVerticalScroll(dy, y);

        if (searchBar != null) {
            boolean nearTop = y < pageHeight && onScrollListener.isYPositionTrusted();
            if (nearTop || Math.abs(dy) > significantScrollHeight) {
                if (dy >= 0 && !nearTop)
                    searchBar.showFiltersPanel(true);
                else
                    searchBar.showSearchPanel(true);
            }
        }
    }

    @Override
    public void onScrolledToEnd() {
        if (!isFinishing())
            presenter.searchNext();
    }

    @Override
    public int getAppliedFiltersCount() {
        // Counts the top-level keys of the params object. No params gives 0.
        return request().getParams() == null ? 0 : request().getParams().length();
    }

    /**
     * Starts at most once per page. The stored handle blocks later starts.
     */
    private void demoAnimation() {
        if (!isFinishing() && list != null && demoAnimation == null) {
            demoAnimation =
                    PresentationAnimation.animateScroll(this, list, 1000);
        }
    }

    @Override
    public void onModalActivityResult(int requestCode, int resultCode, Intent intent) {
        if (!formView.handleActivityResult(requestCode, resultCode, intent, presenter)) {
            super.onModalActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * The delayed block rechecks every condition because loading or data may have changed during
     * the one-second wait. Only when the page is still empty and idle is the cached data dropped
     * and the first page requested.
     */
    @Override
    public void onStart() {
        try {
            if (wasStopped) {
                wasStopped = false;
                adapter().notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStart();
        if (presenter != null && adapter != null && !presenter.isLoadingData() && !adapter().hasData()) {
            new Handler().postDelayed(() -> {
                if (!isFinishing() && presenter != null && adapter != null) {
                    if (!presenter.isLoadingData() && !adapter().hasData()) {
                        request.setData((List<JSONObject>) null);
                        presenter.searchFirst();
                    }
                }
            }, 1000);
        }

        if (searchBar != null && !isFinishing()) {
            searchBar.enableAutocomplete(getActivity(), true, this);
        }
    }

    /**
     * Loading stops before super.onStop. Popup dismissal is skipped while finishing, and its
     * exceptions are printed and ignored.
     */
    @Override
    public void onStop() {
        if (presenter != null) {
            presenter.stopLoading();
        }

        if (!isFinishing()) {
            try {
                callbacks.topbar().dismissPopups();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        super.onStop();
    }

    public PageRequest request() {
        return request;
    }

    @Override
    public void showAdverts(List<? extends IListItem> data, boolean clear) {
        super.showAdverts(data, clear);

        getAdContactsManager().viewedAdsList(adapter().getItemList(), presenter.getAdsListType());
        onScrollListener.setScrollListenerEnabled(true);
        if (data == null || data.isEmpty()) {
            // After a cleared, empty result, a tracked y above 100 is reset to 0 so the near-top
            // test in onVerticalScroll sees the list at its top.
            if (clear && onScrollListener.y > 100) {
                onScrollListener.y = 0;
            }
        } else if (request.isDemo()) {
            demoAnimation();
        } else {
            request.setDataExpired(false);
        }
        if (clear && searchBar != null) {
            searchBar.showSearchPanel(true);
        }
    }

    /**
     * Clears the flag so the next ad holder shown can queue the show-phone hint for this list. The
     * order of the appends below sets the order in which hints are queued. Sort and time hints are
     * queued only when their views are visible.
     */
    @Override
    public void showHints(boolean hasQuery, boolean hasAnyPredefinedFilters, boolean suppressSearchHints) {
        isHintShownForCurrentAdsList = false;
        if (!suppressSearchHints && searchBar != null) {
            if (hasAnyPredefinedFilters || hasQuery) {
                if (searchBar.getFavorites() != null) {
                    hintsHelper().appendHintToQueue(AppHint.LIST_SAVE_SEARCH, searchBar.getFavorites());
                }
            } else {
                if (searchBar.getFiltersToggleBlock() != null) {
                    hintsHelper().appendHintToQueue(AppHint.LIST_FILTERS, searchBar.getFiltersToggleBlock());
                }
            }
        }
        if (sortFiltersPanel != null
                && sortFiltersPanel.getSortView() != null
                && sortFiltersPanel.getSortView().getVisibility() == View.VISIBLE) {
            hintsHelper().appendHintToQueue(AppHint.LIST_SORT_ORDER, sortFiltersPanel.getSortView());
        }
        if (sortFiltersPanel != null
                && sortFiltersPanel.getTimePeriodView() != null
                && sortFiltersPanel.getTimePeriodView().getVisibility() == View.VISIBLE) {
            hintsHelper().appendHintToQueue(AppHint.LIST_SORT_TIME, sortFiltersPanel.getTimePeriodView().getRootView());
        }
        if (!suppressSearchHints && !hasQuery && searchBar != null && searchBar.isSearchTotallyVisible()) {
            hintsHelper().appendHintToQueue(AppHint.LIST_SEARCH, searchBar.getSearchPanel());
        }
    }

    @Override
    public void updateSubtitle(CharSequence string, boolean searchPerformed) {
        if (searchInfo != null) {
            searchInfo.setText(string);
            searchInfo.setHighlighted(searchPerformed);
        }
    }

    /**
     * Headers are removed first so repeated calls do not stack duplicates. They are added in this
     * order: top selection, quick filters, search info, sort panel. Top selection and sort stay
     * hidden until the presenter shows them.
     */
    @Override
    protected void setupHeaders() {
        adapter.removeHeaders();

        topSelectionHeader = new TopSelectionHeaderHolder(
                getLayoutInflater().inflate(TopSelectionHeaderHolder.LAYOUT, list, false),
                presenter
        );
        int size = getResources().getDimensionPixelSize(R.dimen.top_selection_icon_size);
        topSelectionHeader.setSvgImageLoader(new SVGLoader(getApplicationContext(), size, size));
        if (presenter.isRasterIconsEnabled()) {
            topSelectionHeader.withRasterIconsSupport(adapter().getImageLoader());
        }
        topSelectionHeader.setVisible(false);
        adapter.addHeader(topSelectionHeader);

        filtersPanel = new QuickFiltersHeaderHolder(
                getLayoutInflater().inflate(QuickFiltersHeaderHolder.LAYOUT, list, false),
                QuickFiltersHeaderHolder.LAYOUT
        );
        adapter.addHeader(filtersPanel);

        searchInfo = new SearchInfoViewHolder(LayoutInflater.from(getContext())
                .inflate(SearchInfoViewHolder.LAYOUT, list, false));
        adapter.addHeader(searchInfo);

        sortFiltersPanel = new SortFiltersHeaderHolder(
                getLayoutInflater().inflate(SortFiltersHeaderHolder.LAYOUT, list, false)
        );
        sortFiltersPanel.setVisible(false);
        adapter.addHeader(sortFiltersPanel);
    }

    @Override
    public void showSortsAndPeriodBlock(boolean visible) {
        if (sortFiltersPanel != null) {
            sortFiltersPanel.setVisible(visible);
        }
    }

    /**
     * -1 is passed when no category is selected.
     */
    @Override
    public void openExtendedCategoryPicker(CategoryField field, SparseIntArray descendant) {
        CategoryTreePickerActivity.start(
                this,
                field.getValue() == null ? -1 : field.getValue(),
                true,
                field.getFixedParentCategoryId(),
                0,
                descendant
        );
    }

    @Override
    public void openExtendedRegionPicker(RegionField field, SparseIntArray descendant) {
        RegionTreePickerActivity.start(
                this,
                field.getValue() == null ? -1 : field.getValue(),
                presenter.getSearchRequest().getCategoryId(),
                true,
                null,
                descendant
        );
    }

    @Override
    public void showTopSelectionBlock(List<? extends TopSelectionFilter> filters) {
        if (topSelectionHeader != null) {
            // Hidden when no filters are given or when the header reports that none were
            // displayed.
            if (filters == null || filters.isEmpty() || topSelectionHeader.showFilters(filters) <= 0) {
                topSelectionHeader.setVisible(false);
            } else {
                topSelectionHeader.setVisible(true);
            }
        }
    }

    @Override
    public void showSelectedTopSelectionItems(Set<ITopSelectionViewModel> models, boolean hasAnyFilters) {
        if (topSelectionHeader != null) {
            topSelectionHeader.setSelectedItems(models, hasAnyFilters);
        }
    }

    @Override
    public void showFiltersCount(int quickFiltersCount) {
        if (searchBar != null) {
            searchBar.updateFiltersCount(quickFiltersCount);
        }
    }

    @Override
    public void showFiltersLoadingState(boolean animate) {
        if (filtersPanel != null) {
            filtersPanel.showLoadingState(animate);
        }
    }

    @Override
    public void showFiltersLoadingError() {
        if (filtersPanel != null) {
            filtersPanel.showLoadingError(v -> presenter.loadFiltersForCategory());
        }
    }

    /**
     * Two view sets are built from the same fields: full views for the list header and compact,
     * highlightable ones for the search bar. Only the header views are animated, and only when
     * createViews is true.
     */
    @Override
    public void showFilters(List<? extends BaseFormField<?>> filters, boolean createViews) {
        if (filtersPanel != null) {
            List views = formView.createFieldViews(filters);
            filtersPanel.displayFilterViews(views);

            if (createViews) {
                AnimUtils.animateBlocksLoaded(views);
            }
        }

        if (searchBar != null) {
            List views = new HighlightableFilterViewFactory(
                    getContext(),
                    new AppearanceSettings.Builder()
                            .compact()
                            .highlightState()
                            .build()
            ).createAndBindFieldViews(filters);
            searchBar.showDynamicFilters(views);
        }
    }

    @Override
    public void showStaticFilters(List<? extends BaseFormField<?>> filters) {
        if (filtersPanel != null) {
            List views = formView.createFieldViews(filters);
            filtersPanel.displayStaticFiltersViews(views);
        }

        if (searchBar != null) {
            List views = new HighlightableFilterViewFactory(
                    getContext(),
                    new AppearanceSettings.Builder()
                            .compact()
                            .highlightState()
                            .build()
            ).createAndBindFieldViews(filters);
            searchBar.showStaticFilters(views);
        }
    }

    /**
     * Joins the child titles in reverse order, in bold. " and " goes before the title at index 0
     * and ", " before the others. For example, children A, B, C give "<b>C</b>, <b>B</b> and
     * <b>A</b>", and a single child gives just its bold title.
     */
    @Override
    public void showNoAttrValuesError(IFieldParams parent, List<IFieldParams> children) {
        if (children != null && !children.isEmpty()) {
            StringBuilder names = new StringBuilder();
            for (int i = children.size() - 1; i >= 0; i--) {
                if (names.length() > 0) names.append(i == 0 ? " and " : ", ");
                names.append("<b>").append(children.get(i).getTitle()).append("</b>");
            }
            showInstantMessage(2000, R.string.no_child_attribute_values_for_parent_tmpl,
                    parent.getTitle(),
                    names.toString()
            );
        } else {
            showInstantMessage(2000, R.string.no_attribute_values_tmpl,
                    parent.getTitle()
            );
        }
    }

    /**
     * With the tab bar visible, a hint points at the favorites tab. Otherwise the change is only
     * animated when asked. Exceptions are printed and ignored, which can leave the state partly
     * applied.
     */
    @Override
    public void showFavoriteState(boolean isFavorite, boolean animate, boolean closeToFavorites) {
        try {
            if (isFavorite) {
                if (searchBar != null) {
                    searchBar.setFavoriteState(true);
                }
                if (callbacks.tabbar().isVisible) {
                    hintsHelper().showHint(AppHint.TAB_FAV, true, callbacks.tabbar().getFav());
                } else if (animate) {
                    AnimUtils.somethingAdded(callbacks.tabbar().getFav());
                }
            } else {
                if (searchBar != null) {
                    searchBar.setFavoriteState(false);
                }
                if (animate) {
                    AnimUtils.somethingRemoved(list,
                            callbacks.tabbar().findViewById(R.id.tab_fav)
                    );
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The preload trigger comes from remote prefs and defaults to 7. Default list ad pools are
     * merged with the pools for the request's category and its parent. Any failure there is logged
     * as non-fatal, and only the default pools are kept.
     */
    @Override
    protected AdvertAdapter createAdapter() {
        SearchAdapter adapter = new SearchAdapter(getContext(), this);
        adapter.setDisplayedListener(
                JijiApp.app().getConfigProvider().getPrefs().getListingPreloadTriggerCount(7),
                this
        );
        ICategoriesProvider categoriesProvider = JijiApp.app().getCategoriesProvider();
        Map<String, BaseAdPool> pools = JijiApp.app().getSponsoredAdsManager().defaultPoolForLists();
        try {
            // A request id of zero or below means no category, so no category pools are looked up.
            String slug = request.getId() <= 0 ? null : categoriesProvider.getCategorySlug(request.getId());
            if (slug != null) {
                int parentId = categoriesProvider.getParentCategoryId(request.getId());
                String parentSlug = parentId <= 0 ? null : categoriesProvider.getCategorySlug(parentId);
                Map<String, BaseAdPool> catPools = JijiApp.app().getSponsoredAdsManager().defaultPoolForCategory(slug, parentSlug);
                if (catPools != null) {
                    // Category pools are added over the defaults, so they replace any pool with
                    // the same key.
                    if (pools == null) pools = new HashMap<>();
                    pools.putAll(catPools);
                }
            }
        } catch (Exception ex) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(ex));
        }
        adapter.setAdPool(pools);
        // Runs for every shown view holder, but only ad holders are handled. The first ad holder
        // shown for the current list adds the show-phone hint at the front of the queue. Later
        // ones only log impressions.
        adapter.setOnViewHolderShownListener((holder, item, absolutePosition) -> {
            if (holder instanceof AdItemHolder) {
                if (!isHintShownForCurrentAdsList) {
                    isHintShownForCurrentAdsList = true;
                    View btn = ((AdItemHolder) holder).findContactButton(AdButtonType.SHOW_PHONE);
                    if (btn != null) {
                        hintsHelper().prependHintToQueue(AppHint.LIST_SHOW_PHONE, btn);
                    }

                    // If the list is already idle, there will be no finish-scrolling event. After
                    // 300 ms, the hints are triggered directly, provided the list is still idle
                    // and the page is not finishing.
                    if (isScrollStateIdle) {
                        list.postDelayed(() -> {
                            if (isScrollStateIdle && !isFinishing()) {
                                hintsHelper().onUserFinishedScrolling();
                            }
                        }, 300);
                    }
                }

                if (presenter.getCtrTracker() != null && item instanceof AdItem) {
                    presenter.logImpression((AdItem) item, false);
                }
            }
            return false;
        });
        return adapter;
    }

    /**
     * State is saved to the request before the presenter goes inactive and the form view stops.
     */
    @Override
    public void onPause() {
        presenter.saveStateToRequest(request);
        presenter.onViewInactive();
        formView.onStop();
        super.onPause();
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_search_or_filters;
    }

    /**
     * Lists longer than 100 items are dropped before saving, to keep large lists out of the saved
     * state. The count, extra URL, page and region fields are reset with them. Lists of 100 or
     * fewer are saved unchanged.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (request != null && request.getData() != null && request.getData().size() > 100) {
            request.getData().clear();
            request.setDataCount(-1);
            request.setExtraUrl(null);
            request.setPage(-2);
            request.setFetchRegion(-2);
            request.setRegionId(-2);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSearchRequest(String text) {
        try {
            callbacks.hideSoftKeyboard();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            presenter.searchText(text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A link that does not parse falls back to a web page titled "location in name". Listing
     * layouts replace the current page, and any other layout opens on top of it.
     */
    @Override
    public void onPageRedirect(String id, String name, String location) {
        PageRequest req =
                callbacks.parseDeepLink(id, DeepLinkSource.AUTOCOMPLETE);
        if (req == null) {
            req = RequestBuilder.makeWebSite(id, location + " in " + name);
        }
        if (req.layout != R.layout.fragment_adverts && req.layout != R.layout.fragment_adverts_top_category) {
            open(req);
        } else {
            callbacks.getRouter().openWithAnim(req, NavigationParams.REPLACE());
        }
    }

    @Override
    public Map<String, String> extractParams() {
        return presenter.extractSearchParams();
    }

    @Override
    public void setupTopBar(TopBar topbar) {
        super.setupTopBar(topbar);

        // Configured only on the first call. Later calls keep the existing bar as it is.
        if (searchBar == null) {
            searchBar = (SearchToFiltersBar) topbar.findViewById(R.id.search_panel);
            // An empty string is used when the request has no user extra.
            searchBar.setDefaultValue(request != null && request.getUserExtra() != null ? request.getUserExtra() : "");
            searchBar.setupFilters(this, true, true);
            searchBar.setupBackButton(this);
            searchBar.showSearchPanel(false);
            searchBar.showMoreFiltersButton(this);
        }
    }

    @Override
    public AdItemReferral getAdvertReferral() {
        return presenter.getAdItemReferral();
    }

    private AdvertManager manager() {
        return new AdvertManager(callbacks);
    }

    /**
     * Clicked views carry their model in the tag, and each branch casts it to the type it expects.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.valuation) {
            open(RequestBuilder.makePriceValuation(presenter.getSearchRequest().getCategoryId()));
        }
        else if (id == R.id.internal_filter) {
            presenter.internalFilterClicked((FilterValue) v.getTag());
        }
        else if (id == R.id.filter_tag) {
            presenter.filterTagClicked((ITopSelectionViewModel) v.getTag());
        }
        else if (id == R.id.promo_top) {
            try {
                manager().topAd((AdItem)v.getTag(), (item, servicesPageUrl, count, notifications) -> {
                    // A non-empty notifications result updates the item in place and shows the
                    // services URL if one is given. An empty or null result opens the single-top
                    // page with the current search instead.
                    if (notifications != null && notifications.length() > 0) {
                        adapter().notifyItemUpdated(item);
                        if (servicesPageUrl != null && !servicesPageUrl.isEmpty()) {
                            showInstantMessage(2000, servicesPageUrl);
                        }
                    } else {
                        manager().openSingleTop(
                                item,
                                new SearchRequestConverter().toPageRequest(presenter.getSearchRequest())
                        );
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (id == R.id.close_promo) {
            try {
                ((AdItem)v.getTag()).setUserAd(false);
                adapter.notifyItemChanged(((AdItem)v.getTag()).getListPosition());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (id == R.id.favorites) {
            presenter.toggleSearchSubscription();
        }
        else if (id == R.id.show_more) {
            presenter.extendSearch(true);
            if (v.getTag() instanceof ExtendAdsListViewHolder) {
                ExtendAdsListViewHolder holder = (ExtendAdsListViewHolder) v.getTag();
                holder.setCountAdsVisible(true);
                holder.setButtonVisible(false);
            }
            else {
                // Hidden on the next frame rather than during the click.
                v.post(() -> v.setVisibility(View.GONE));
            }
        }
        else {
            super.onClick(v);
        }
    }

    @Override
    public void showSortOrderField(SortOrderField sort) {
        if (sortFiltersPanel != null) {
            sort.attachView(sortFiltersPanel.getSortView());
        }
    }

    @Override
    public void showTimePeriodField(TimePeriodField period) {
        if (sortFiltersPanel != null) {
            if (period == null) {
                sortFiltersPanel.removeTimePeriod();
            } else {
                period.attachView(sortFiltersPanel.addTimePeriodView());
            }
        }
    }

    /**
     * Created on first use, so pages that never show a hint never build it.
     */
    private HintsPageHelper hintsHelper() {
        if (hintsHelper == null) {
            hintsHelper = new HintsPageHelper(getApplicationContext(), callbacks.hintsPresenter());
        }
        return hintsHelper;
    }

    @Override
    protected void onUserFinishedScrolling() {
        super.onUserFinishedScrolling();
        if (!isFinishing() && hintsHelper != null) {
            hintsHelper.onUserFinishedScrolling();
        }
    }

    @Override
    protected SearchAdapter adapter() {
        return (SearchAdapter) adapter;
    }

    @Override
    protected void saveListStateAtItem(IListItem item) {
        super.saveListStateAtItem(item);
        presenter.saveAdvertListToRequest(request, adapter().getItemList());
    }

    @Override
    protected void openAdvert(AdItem ad) {
        presenter.logImpression(ad, true);
        super.openAdvert(ad);
    }

    @Override
    public void applyFiltersToPage(SearchRequest request) {
        presenter.applyFilters(request);
    }

    /**
     * State is saved first so the picker opens with the current search.
     */
    @Override
    public void openFiltersForPage() {
        presenter.saveStateToRequest(request);

        try {
            FiltersPickerActivity.start(
                    this,
                    presenter.getSearchRequest(),
                    presenter.getFixedTopCategory()
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setContentUrlForBannerAds(String url) {
        if (adapter != null) {
            adapter().setContentUrlForBannerAds(url);
        }
    }

    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        presenter.searchNext();
    }

    /**
     * The refreshed list is reported before the new search replaces its items.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        getAdContactsManager().refreshedAdsList(adapter().getItemList(), presenter.getAdsListType());
        presenter.searchFirst();
    }

    @Override
    public void openFieldValuePicker(BaseFormField<?> field) {
        formView.openFieldValuePicker(field);
    }

    @Override
    public void showSubscriptionRemoved(int id) {
        try {
            PageRequest req = callbacks.getRouter().backRequest();
            // Removes the deleted subscription from the cached list of the subscriptions page
            // behind this one. Only the last entry with that id is removed, and entries without an
            // id count as 0.
            if (req.layout == R.layout.fragment_subscriptions && req.getData() != null) {
                for (int i = req.getData().size() - 1; i >= 0; i--) {
                    if (req.getData().get(i).optInt("id", 0) == id) {
                        req.getData().remove(i);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void displayCurrentCategory(String title) {
        if (searchBar != null) {
            searchBar.setPlaceholderText(
                    title == null ? getString(R.string.search_hint2) : getString(R.string.search_in_category_tmpl, title)
            );
        }
    }

    /**
     * The promo header is created only on the first show and put before all other headers. It is
     * removed and nulled on hide. Repeating the current state does nothing.
     */
    @Override
    public void showPriceValuationPromoBlock(boolean show) {
        if (valuationPromoPanel == null && show) {
            valuationPromoPanel = new PriceValuationPromoViewHolder(getLayoutInflater()
                    .inflate(PriceValuationPromoViewHolder.LAYOUT, list, false), this);
            valuationPromoPanel.show(show);
            adapter.prependHeader(valuationPromoPanel);
        }
        else if (valuationPromoPanel != null && !show) {
            adapter.removeHeaders(Collections.singleton(valuationPromoPanel));
            valuationPromoPanel = null;
        }
    }

    /**
     * Posted so it runs after pending layout. It first jumps to the first advert, then aligns two
     * rows above it, clamped at 0. For example, if the first advert sits at adapter position 5,
     * the list ends with position 3 at the top edge.
     */
    @Override
    public void scrollToAdverts() {
        list.post(() -> {
            list.scrollToPosition(adapter.getAdapterPosition(0));
            int pos = adapter.getAdapterPosition(0) - 2;
            if (pos < 0) pos = 0;
            layoutManager.scrollToPositionWithOffset(pos, 0);
        });
    }

    @Override
    public void showFilterValues(List<? extends FilterValue> values) {
        topSelectionHeader.showChosenFilterValues(values);
    }

    /**
     * The window is neither resized nor panned when the keyboard opens.
     */
    @Override
    protected int getAdjustWindowMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
    }

    @Override
    public String getPageName() {
        return "Category";
    }
}
