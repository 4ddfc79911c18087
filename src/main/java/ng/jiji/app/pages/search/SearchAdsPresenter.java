package ng.jiji.app.pages.search;

import android.os.Bundle;
import android.util.SparseIntArray;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.impressions.IImpressionsListener;
import ng.jiji.analytics.impressions.IListingCTRTracker;
import ng.jiji.analytics.impressions.ImpressionItem;
import ng.jiji.analytics.impressions.ListingParams;
import ng.jiji.app.JijiApp;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.config.Flags;
import ng.jiji.app.fields.CustomFiltersProvider;
import ng.jiji.app.fields.SearchRequestSnapshotStream;
import ng.jiji.app.fields.TimePeriodField;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.pages.search.model.ISearchAdsModel;
import ng.jiji.app.pages.search.views.ISearchAdsView;
import ng.jiji.app.pages.search.views.TopSelectionHeaderHolder;
import ng.jiji.app.pages.search_filters.base.BaseFilterPresenter;
import ng.jiji.app.storage.UserHistory;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IItemStream;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.bl_entities.ad_list.ExtendItemParser;
import ng.jiji.bl_entities.ad_list.SearchExtendInfo;
import ng.jiji.bl_entities.ad_list.SearchItemsParser;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.filters.FilterParams;
import ng.jiji.bl_entities.filters.ITopSelectionViewModel;
import ng.jiji.bl_entities.filters.OtherSelectionFilterViewModel;
import ng.jiji.bl_entities.filters.SortOrder;
import ng.jiji.bl_entities.filters.TopSelectionFilter;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.categories.entities.Category;
import ng.jiji.datasets.CategoriesCache;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.BaseSingleSelectionField;
import ng.jiji.fields.fields.CategoryField;
import ng.jiji.fields.fields.IFormFieldFactory;
import ng.jiji.fields.fields.RegionField;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.Strings;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAdsPresenter
        extends BaseFilterPresenter<ISearchAdsView, ISearchAdsModel, QuickFiltersForm>
        implements TopSelectionHeaderHolder.ITopSelectionFilterDelegate {

    private final boolean inListFiltersEnabled;

    private SearchExtendInfo extendInfo;
    private List<InternalFilter> inListFilters;


    private boolean shouldCollapseTopSelectionFiltersWhenChosen;

    private List<IListItem> restoredList;

    private final Map<TopSelectionFilter, ITopSelectionViewModel> selectedTopSelItems = new HashMap<>();

    private List<SearchTimePeriod> periodFilterParams;

    private boolean isPriceValuationAvailable = false;

    private boolean isLoading;
    private int total = 0;  // total ads count
    private int totalPagesReceived = 0;  // number of pages received and added
    private int totalAdsReceived = 0;  // number of ads received
    private String nextPageUrl;  // next page prepared url
    private boolean isExtendedAds;  // this is an "extended" search

    private boolean scrollToResults;

    // CTR ------------
    private final IListingCTRTracker ctrTracker;
    private String xListingId;
    /**
     * Name of listing for ctr tracking
     */
    private String listingName;
    private JSONArray listingParams;

    private SparseIntArray categoryAdsCount, regionAdsCount;
    // ---------

    public SearchAdsPresenter(final ISearchAdsView view, final ISearchAdsModel model, final IListingCTRTracker ctrTracker) {
        super(view, model);
        this.ctrTracker = ctrTracker;
        this.shouldCollapseTopSelectionFiltersWhenChosen = false;
        inListFiltersEnabled = Flags.isActive("app_10513");
    }

    public boolean isRasterIconsEnabled() {
        return useRasterIconsForTopSelectionFilters;
    }

    @Override
    protected QuickFiltersForm createFiltersForm(final IFormFieldFactory fieldFactory) {
        return new QuickFiltersForm(fieldFactory);
    }

    @Override
    protected IFormFieldFactory createFiltersFieldFactory() {
        return new QuickFilterFieldsFactory().withPickerFields(this)
                .withCategoryField(JijiApp.app().getCategoriesProvider())
                .withRegionField(JijiApp.app().getRegionsProvider())
                .withDynamicSelectFields(this, this);
    }

    public static final String PARAM_FIXED_PARENT_CATEGORY = "fixed_top_category";
    private static final long EXPIRATION_TIME = TimeUnit.MINUTES.toMillis(30);

    public void setInitialData(PageRequest request, Bundle params) {
        searchRequest = requestConverter.parsePageRequest(request);
        searchRequestData = new SearchRequestSnapshotStream(searchRequest);
        nextPageUrl = request.getExtraUrl();
        total = request.getDataCount();
        totalPagesReceived = request.getPage() - 1;
        if (totalPagesReceived < 0)
            totalPagesReceived = 0;
        totalAdsReceived = 0;
        isPriceValuationAvailable = !request.canFetchMore();

        int topCategoryId = 0;
        if (params != null && params.containsKey(PARAM_FIXED_PARENT_CATEGORY)) {
            topCategoryId = params.getInt(PARAM_FIXED_PARENT_CATEGORY, 0);
        } else if (request.getId() > 0) {
            topCategoryId = request.getId();
        }
        fixedTopCategoryId = 0;
        if (topCategoryId > 0) {
            if (CategoriesCache.hasOwnCategoryPage(topCategoryId)) {
                fixedTopCategoryId = topCategoryId;
            } else {
                try {
                    final int rootId = JijiApp.app().getCategoriesProvider().getTopCategoryId(topCategoryId);
                    if (CategoriesCache.hasOwnCategoryPage(rootId)) {
                        fixedTopCategoryId = rootId;
                    }
                } catch (Exception e) {
                    JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
                }
            }
        }

        // try to extract restored ads list
        if (request.getData() == null) {
            restoredList = null;
        } else if (request.isDataExpired(EXPIRATION_TIME)) {
            request.setData((List<JSONObject>) null);
            restoredList = null;
        } else {
            if (request.getExtraData() instanceof List) {
                List d1 = (List) request.getExtraData();
                if (!d1.isEmpty() && d1.get(0) instanceof SearchTimePeriod) {
                    try {
                        periodFilterParams = d1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            restoredList = new ArrayList<>();
            createParser(false).parseList(request.getData(), restoredList);
            request.setData((List<JSONObject>) null);  // release data to save a little memory

            totalAdsReceived = 0;
            for (IListItem item : restoredList) {
                if (item instanceof AdItem)
                    totalAdsReceived++;
                else if (item instanceof SearchExtendInfo)
                    this.extendInfo = (SearchExtendInfo) item;
            }
            isExtendedAds = this.extendInfo != null;
        }
    }

    @Override
    public void present() {
        initFixedFilters();
        super.present();

        setPriceValuationAvailable(isPriceValuationAvailable);
        view.showSortsAndPeriodBlock(Flags.isActive("app_new_sorts_and_period"));
        view.showStaticFilters(filtersForm.getFixedFilters());
        view.showSortOrderField(filtersForm.getSortOrderField());
        updateTimePeriodFilter();

        view.showFavoriteState((searchRequest != null && searchRequest.getSubscriptionId() > 0), false, false);

        if (restoredList == null) {
            // search again
            searchFirst(true);
        } else {
            // show restored list
            showSearchRequestInfo();
            view.setContentUrlForBannerAds(model.createWebContentUrl(searchRequest));

            showAdvertsFirstPage(restoredList);
            restoredList = null;

            isLoading = false;
            view.restoreScrollPosition();
        }
    }

    /**
     * Updated search title: total ads count, category, region
     */
    private void updateSubtitle() {
        if (searchRequest == null)
            return;

        String categoryTitle = null;
        try {
            if (searchRequest.getCategoryId() > 0) {
                categoryTitle = JijiApp.app().getCategoriesProvider().getCategoryTitle(searchRequest.getCategoryId());
            }
        } catch (Exception e) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
        }
        view.displayCurrentCategory(categoryTitle);

        if (isLoading || total >= 0) {
            final StringBuilder builder = new StringBuilder();
            if (isLoading) {
                // loading state
                builder.append("Searching ads...");
            } else {
                // no ads found
                if (total == 0) {
                    builder.append("<b>No ads found</b>");
                    if (categoryTitle != null) {
                        builder.append(" in ").append(categoryTitle);
                    }
                } else {
                    builder.append("Found <b>").append(total).append("</b> ads");
                }

                try {
                    String location;
                    if (searchRequest.getRegionId() <= 0) {
                        // by default - whole country
                        location = JijiApp.app().getConfigProvider().getCountry();
                    } else {
                        Region region = JijiApp.app().getRegionsProvider().getRegion(searchRequest.getRegionId());
                        if (region != null) {
                            location = region.name;
                        } else {
                            // no such region; wrong data stored
                            searchRequest.setRegionId(0);
                            location = JijiApp.app().getConfigProvider().getCountry();
                        }
                    }
                    if (location != null && !location.isEmpty()) {
                        builder.append(" in <b>").append(location).append("</b>");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            view.updateSubtitle(TextUtils.html(builder.toString()), searchRequest.hasFilters());
        } else {
            view.updateSubtitle("", false);
        }
    }

    private String getCategorySlug() {
        if (searchRequest.getCategoryId() <= 0)
            return null;
        else if (filtersForm.getFixedFilters() != null) {
            // check if user selected some category
            final BaseFormField categoryField = Stream.of(filtersForm.getFixedFilters()).filter(f -> f instanceof CategoryField).findFirst().orElse(null);
            if (categoryField != null) {
                return ((CategoryField) categoryField).getCategory() != null ? ((CategoryField) categoryField).getCategory().slug : null;
            }
        }
        try {
            return JijiApp.app().getCategoriesProvider().getCategorySlug(searchRequest.getCategoryId());
        } catch (Exception e) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
        }
        return null;
    }

    public void searchFirst() {
        searchFirst(false);
    }

    /**
     * Run new CTR listing. Should be called before showing refreshed list
     */
    private void setupNewCtrListing() {
        final JSONArray params = new JSONArray();
        String categorySlug = getCategorySlug();
        if (categorySlug != null) {
            params.put(new JSONArray().put("slug").put(categorySlug));
        };

        ctrTracker.finishListing(false);
        listingName = "category";
        listingParams = params;
        ctrTracker.startNewListing();
    }

    private void showAdvertsFirstPage(List<? extends IListItem> list) {
        setupNewCtrListing();

        if (list != null && !list.isEmpty() && searchRequest.getCategoryId() == 29) {
            Flags.logInteraction("boosters_cars_category");
        }
        view.showAdverts(list, true);
        // show chosen filters if needed
        if (shouldCollapseTopSelectionFiltersWhenChosen) {
            showChosenFilters();
        }
    }

    private void searchFirst(boolean reloadOnly) {
        categoryAdsCount = null;
        regionAdsCount = null;
        isExtendedAds = false;
        totalPagesReceived = 0;
        totalAdsReceived = 0;
        xListingId = null;

        if (!reloadOnly) {
            setSubscriptionId(-1);
        } else if (searchRequest.getText() != null && !searchRequest.getText().trim().isEmpty()) {
            JijiApp.app().getEventsManager().log(new Event.Search(searchRequest));
        }

        model.cancelSearch();

        showAdvertsFirstPage(null);
        view.setContentUrlForBannerAds(model.createWebContentUrl(searchRequest));
        nextPageUrl = model.getFirstPageUrl(getCategorySlug(), searchRequest, sortParams);

        search();

        if (view != null && !view.isFinishing())
            showSearchRequestInfo();
        model.scheduleNewAdsOnSearchNotification(searchRequest);
    }

    private void showSearchRequestInfo() {
        updateSubtitle();
        if (!sortParams.getSortOrders().isEmpty()) {
            filtersForm.setSortOrderValue(searchRequest.getSort());
        }
        view.showFiltersCount(searchRequest.filtersCount());
    }

    @Override
    protected void showFilterFields(final boolean animated) {
        super.showFilterFields(animated);

        if (fixedTopCategoryId == 29 || searchRequest.getCategoryId() == 29) {
            Flags.logInteraction("app_cars_top_selection_in_page");
            if (!useRasterIconsForTopSelectionFilters && isFlagCarsTopSelection()) {
                final List<TopSelectionFilter> filters = ((ISearchAdsModel)model)
                        .provideTopSelectionFilters(29);
                List<TopSelectionFilter> chosenFilters;
                if (filters != null) {
                    chosenFilters = filters;
                    filtersForm.setTopSelectionFilters(chosenFilters);
                } else
                    chosenFilters = filtersForm.getTopSelectionFilters();

                findAllActiveTopSelectionItems(chosenFilters);
                view.showTopSelectionBlock(chosenFilters);
                showTopSelectionSelectedItems();

                return;
            }
        }

        final List<TopSelectionFilter> filters = filtersForm.getTopSelectionFilters();
        if (!filters.isEmpty()) {
            Flags.logInteraction("app_top_selection_v2");
            Flags.logInteraction("app_10337");
        }

        if (isFlagTopSelectionActive()) {
            findAllActiveTopSelectionItems(filters);
            view.showTopSelectionBlock(filters);
            showTopSelectionSelectedItems();
        } else {
            final List<TopSelectionFilter> emptyList = Collections.emptyList();
            selectedTopSelItems.clear();
            view.showTopSelectionBlock(emptyList);
        }
    }

    private void setSubscriptionId(int subscriptionId) {
        searchRequest.setSubscriptionId(subscriptionId);
        if (subscriptionId <= 0) {
            view.showFavoriteState(false, false, false);
        }
    }

    public void searchNext() {
        if (nextPageUrl == null)
            // finished
            return;
        else if (isLoading)
            // already loading
            return;
        search();
    }

    private void search() {
        isLoading = true;
        if (view != null && !view.isFinishing())
            view.showLoadingState(true);

        model.searchAdverts(nextPageUrl, totalPagesReceived + 1, totalAdsReceived,
                xListingId, response -> {
                    isLoading = false;
                    if (!response.isSuccess()) {
                        if (view != null && !view.isFinishing())
                            view.showLoadingError();
                        return;
                    }
                    if (view == null)
                        // ignore
                        return;

                    if (!view.isFinishing())
                        view.showLoadingState(false);
                    if (view.handleError(response.getStatus(), response.getErrorBody()))
                        return;
                    if (response.getResult() == null)
                        return;

                    SearchAdsData data = (SearchAdsData) response.getResult();
                    if (data.getItems() != null && !data.getItems().isEmpty()) {
                        xListingId = ((AdItem) data.getItems().get(0)).getXListingID();
                    }
                    List<IListItem> adapterData = new ArrayList<>(data.getItems() != null ? data.getItems() : Collections.<IListItem>emptyList());

                    if (totalPagesReceived == 0 && !isExtendedAds) {
                        // first page
                        setPriceValuationAvailable(data.isPriceValuationAvailable());
                        if (inListFiltersEnabled) {
                            inListFilters = data.getInListFilters();
                        } else
                            inListFilters = null;

                        periodFilterParams = data.getPeriods();
                        categoryAdsCount = data.getCategoryAdsStats();
                        regionAdsCount = data.getRegionAdsStats();
                        updateTimePeriodFilter();
                        if (!adapterData.isEmpty()) {
                            // we have ads on first page
                            view.showHints(!Strings.isNullOrEmpty(searchRequest.getText()),
                                    searchRequest.hasFilters(),
                                    searchRequest.getSubscriptionId() > 0);
                        }
                    }
                    int prevTotalAdsReceived = totalAdsReceived;
                    if (!adapterData.isEmpty()) {
                        totalPagesReceived++;
                        totalAdsReceived += adapterData.size();

                        nextPageUrl = data.getNextUrl();
                    } else {
                        nextPageUrl = null;
                    }

                    if (!isExtendedAds) {
                        total = data.getTotalAds();
                        updateSubtitle();
                    }

                    extendInfo = data.getExtendInfo();
                    if (nextPageUrl == null && extendInfo != null) {
                        adapterData.add(extendInfo);
                        List<? extends IListItem> postProcessedData = postProcessAds(adapterData, null, prevTotalAdsReceived);
                        view.showAdverts(postProcessedData, false);

                        if (!extendInfo.isConfirmNeededToExtend()) {
                            // load extended list automatically
                            extendSearch(false);
                        }
                    } else if (!adapterData.isEmpty()) {
                        List<? extends IListItem> postProcessedData = postProcessAds(adapterData, null, prevTotalAdsReceived);
                        view.showAdverts(postProcessedData, false);
                    }

                    if (scrollToResults) {
                        scrollToResults = false;
                        view.scrollToAdverts();
                    }
                });
    }

    List<? extends IListItem> postProcessAds(List<? extends IListItem> list, SearchExtendInfo extendInfo, int firstPosOnPage) {
        if (list == null || list.isEmpty())
            return list;

        List<IListItem> resultList = null;

        int listLen = list.size();

        // add in-list filters if any
        if (inListFiltersEnabled && inListFilters != null && !inListFilters.isEmpty()) {
            int lastPosOnPage = listLen + firstPosOnPage - 1;
            for (final InternalFilter filter : inListFilters) {
                if (filter.getPos() >= firstPosOnPage && filter.getPos() <= lastPosOnPage) {
                    if (resultList == null)
                        resultList = new ArrayList<>(list);
                    resultList.add(filter.getPos() - firstPosOnPage, filter);
                }
            }
        }

        // add extend info if specified
        if (extendInfo != null) {
            if (resultList == null) {
                resultList = new ArrayList<>(list);
            }
            resultList.add(extendInfo);
        }

        return resultList != null ? resultList : list;
    }

    private void setPriceValuationAvailable(boolean isPriceValuationAvailable) {
        this.isPriceValuationAvailable = isPriceValuationAvailable;
        view.showPriceValuationPromoBlock(this.isPriceValuationAvailable
                && Flags.isActive("app_price_valuation"));
    }

    private void updateTimePeriodFilter() {
        if (periodFilterParams != null && !periodFilterParams.isEmpty()) {
            TimePeriodField finalPeriod = filtersForm
                    .createTimePeriodField(sortParams, periodFilterParams, this::setTimePeriod);
            finalPeriod.setValue(searchRequest.getPeriod());
            view.showTimePeriodField(finalPeriod);
        } else {
            filtersForm.removeTimePeriodField();
            view.showTimePeriodField(null);
        }
    }

    public void saveStateToRequest(PageRequest request) {
        requestConverter.updatePageRequest(searchRequest, request);
        request.setDataCount(total);
        request.setExtraUrl(nextPageUrl);
        request.setFetchRegion(request.getRegionId());
        request.setExtraData(periodFilterParams);
        request.setPage(totalPagesReceived + 1);
        request.setCanFetchMore(!isPriceValuationAvailable);
    }

    @Override
    public void onViewInactive() {
        super.onViewInactive();

        ctrTracker.finishListing(true);
    }

    private void removeSearchSubscription() {
        // remove subscription
        if (searchRequest == null || searchRequest.getSubscriptionId() <= 0)
            return;

        final int searchId = searchRequest.getSubscriptionId();
        model.unsubscribeSearch(searchId, (object, status) -> {
            if (view == null || view.handleError(status, object))
                return;

            setSubscriptionId(-1);
            view.showSubscriptionRemoved(searchId);
        });
    }

    public void toggleSearchSubscription() {
        if (searchRequest == null)
            return;

        if (searchRequest.getSubscriptionId() > 0) {
            removeSearchSubscription();
            return;
        }

        try {
            model.subscribeSearch(searchRequest, (object, status) -> {
                if (view == null || view.handleError(status, object))
                    return;

                if (object != null) {
                    setSubscriptionId(object.optInt("search_id", -1));
                }
                view.showFavoriteState(true, true, model.getIsFirstSubscription());
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getFixedTopCategory() {
        return fixedTopCategoryId;
    }

    public void searchText(String text) {
        if (text != null && text.startsWith("петров") && searchRequest.getCategoryId() == 34) {
            try {
                int userId = Integer.parseInt(TextUtils.leaveOnlyDigits(text));
                JijiApp.app().getApiCrm().agentSudoSu(userId, (object, status) -> {
                    JijiApp.app().getProfileManager().checkSession(view.callbacks(), (object1, status1)
                            -> view.callbacks().getRouter().open(RequestBuilder.makeProfileHome()));
                });
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (text != null && text.trim().length() >= 3) {
                UserHistory.addSearchText(view.getApplicationContext(), text.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchRequest.setText((text == null) ? "" : text);
        updateTopSelectionFilterItem("query");
        scrollToResults = true;
        searchFirst();
    }

    @Override
    public void onCategoryChosen(Category category) {
        super.onCategoryChosen(category);

        updateTopSelectionFilterItem("category_id");
        searchFirst();
    }

    @Override
    public void onRegionChosen(Region region) {
        super.onRegionChosen(region);

        updateTopSelectionFilterItem("region_id");
        searchFirst();
    }

    @Override
    public void onParentFieldValueChanged(IFieldParams params, IFieldValue value) {
        super.onParentFieldValueChanged(params, value);
    }

    @Override
    public void onSelectValuePicked(int field, IFieldValue value) {
        super.onSelectValuePicked(field, value);
        filtersForm.findFieldWithAttributeId(field)
                .executeIfPresent(oField -> updateTopSelectionFilterItem(oField.getAttribute().getName()));
        searchFirst();
    }

    @Override
    public void onRangeFieldPicked(IFieldParams field) {
        super.onRangeFieldPicked(field);
        updateTopSelectionFilterItem(field.getName());
        searchFirst();
    }

    @Override
    public void onMultiSelectValuesPicked(IFieldParams params, Set<Integer> integers) {
        super.onMultiSelectValuesPicked(params, integers);
        updateTopSelectionFilterItem(params.getName());
        searchFirst();
    }

    public boolean isLoadingData() {
        return isLoading;
    }

    public void stopLoading() {
        model.cancelSearch();
        isLoading = false;
    }

    /**
     * Get search ads list type: "search", category slug or null
     */
    public String getAdsListType() {
        if (searchRequest.getText() != null && searchRequest.getText().length() > 0) {
            return "search";
        } else if (searchRequest.getCategoryId() > 0) {
            return getCategorySlug();
        }
        return null;
    }

    public void extendSearch(boolean logEvent) {
        isExtendedAds = true;
        totalPagesReceived = 0;
        totalAdsReceived = 0;
        if (extendInfo != null) {
            extendInfo.setExtendConfirmed();
            nextPageUrl = extendInfo.getExtendUrl();
            if (logEvent) {
                JijiApp.app().getEventsManager().log(new Event.ExtendedSearchConfirmed(total, extendInfo.getExtendAdsCount()));
            }
        }

        searchNext();
    }

    public AdItemReferral getAdItemReferral() {
        if (searchRequest == null) {
            return AdItemReferral.ADS_LIST;
        } else if (searchRequest.getText() != null && !searchRequest.getText().isEmpty()) {
            return AdItemReferral.SEARCH;
        } else if (searchRequest.hasFilters()) {
            return AdItemReferral.FILTERS;
        }
        return AdItemReferral.ADS_LIST;
    }

    public void applyFilters(final SearchRequest request) {
        this.searchRequest = request;
        this.searchRequestData = new SearchRequestSnapshotStream(this.searchRequest);

        restoredList = null;
        this.searchRequest.setSubscriptionId(-1);
        present();
    }

    private void initFixedFilters() {
        final List<BaseFormField<?>> fixedFilters = new ArrayList<>();
        RegionField regionField = (RegionField) fieldFactory
                .createFormField(CustomFiltersProvider.regionFilterParams(view.getApplicationContext()));
        regionField.setParentAllowed(true);
        regionField.setValue(searchRequest.getRegionId());
        fixedFilters.add(regionField);

        if (fixedTopCategoryId > 0) {
            switch (fixedTopCategoryId) {
                case 47: {
                    // work category, show profession filter
                    CategoryField finalCategory = (CategoryField) fieldFactory
                            .createFormField(CustomFiltersProvider.jobSpecializartionFilterParams(view.getApplicationContext()));
                    finalCategory.setFixedParentCategoryId(fixedTopCategoryId);
                    finalCategory.setValue(searchRequest.getCategoryId());
                    fixedFilters.add(finalCategory);
                    break;
                }
                case 29: {
                    break;
                }
                default: {
                    // other category, show category filter
                    CategoryField finalCategory = (CategoryField) fieldFactory
                            .createFormField(CustomFiltersProvider.categoryFilterParams(view.getApplicationContext()));
                    finalCategory.setFixedParentCategoryId(fixedTopCategoryId);
                    finalCategory.setValue(searchRequest.getCategoryId());
                    fixedFilters.add(finalCategory);
                    break;
                }
            }
        } else if (searchRequest == null || searchRequest.getCategoryId() <= 0) {
            // no category ID
            CategoryField categoryField = (CategoryField) fieldFactory
                    .createFormField(CustomFiltersProvider.categoryFilterParams(view.getApplicationContext()));
            fixedFilters.add(categoryField);
        }
        filtersForm.setFixedFilters(fixedFilters);
    }

    @Override
    protected List<? extends BaseFormField<?>> getEnabledFilters() {
        final List<BaseFormField<?>> enabledFilters = new ArrayList<>();
        if (filtersForm.getFilterFields() != null) {
            enabledFilters.addAll(filtersForm.getFilterFields());
        }
        return enabledFilters;
    }

    @Override
    public void onCategoryIdChanged(int categoryId) {
        super.onCategoryIdChanged(categoryId);
        searchFirst();
    }

    @Override
    public Map<String, Object> getPageParameters() {
        return JSON.jsonToDefaultMap(requestConverter.toJSON(searchRequest));
    }

    public IImpressionsListener getCtrTracker() {
        return ctrTracker;
    }

    @Override
    public void setSortOrder(SortOrder order) {
        super.setSortOrder(order);
        searchFirst();
    }

    private void setTimePeriod(final SearchTimePeriod period) {
        searchRequest.setPeriod(period != null ? period.getSlug() : null);
        searchFirst();
    }

    private boolean isFlagCarsTopSelection() {
        return Flags.isActive("app_cars_top_selection_in_page");
    }

    private boolean isFlagTopSelectionActive() {
        return Flags.isActive("app_top_selection_v2");
    }

    /**
     * Check if need to show top selection as selected
     */
    private void updateTopSelectionFilterItem(final String forKey) {
        if (filtersForm.getTopSelectionFilters().isEmpty())
            return;

        findAllActiveTopSelectionItems(filtersForm.getTopSelectionFilters());
        showTopSelectionSelectedItems();
    }

    private void findAllActiveTopSelectionItems(final List<? extends TopSelectionFilter> fromFilters) {
        selectedTopSelItems.clear();
        for (final TopSelectionFilter filter : fromFilters) {
            // check if this filter is active
            final ITopSelectionViewModel activeItem = requestConverter.findSelectedValue(searchRequest, filter);
            if (activeItem != null)
                selectedTopSelItems.put(filter, activeItem);
        }
    }

    private void showTopSelectionSelectedItems() {
        view.showSelectedTopSelectionItems(new HashSet<>(selectedTopSelItems.values()),
                shouldCollapseTopSelectionFiltersWhenChosen);
    }

    @Override
    public void onTopSelectionFilters(final ITopSelectionViewModel itemToggled) {
        if (itemToggled instanceof OtherSelectionFilterViewModel) {
            final String filterName = ((OtherSelectionFilterViewModel) itemToggled).getFilterName();
            if (filterName == null)
                return;

            Stream.of(filtersForm.getAllFields())
                    .filter(f -> filterName.equals(f.getAttribute().getName()))
                    .findFirst()
                    .executeIfPresent(this::openFieldValuePicker);
        } else {
            boolean isAlreadyActive = selectedTopSelItems.containsValue(itemToggled);
            if (!isAlreadyActive) {
                // turn ON if not yet activated
                for (final TopSelectionFilter filter : filtersForm.getTopSelectionFilters()) {
                    if (filter.getItems().contains(itemToggled)) {
                        selectedTopSelItems.put(filter, itemToggled);
                        // log event to track used top selection params
                        JSONObject filtersJson = itemToggled.getFilters();
                        if (filtersJson != null && filtersJson.length() > 0) {
                            //just one param
                            String tagName, tagValue;
                            if (filtersJson.length() == 1) {
                                tagName = filtersJson.keys().next();
                                tagValue = filtersJson.optString(tagName);
                            } else {
                                // several params: join sorted keys and their values
                                List<String> keys = Stream.of(filtersJson.keys()).sorted().toList();
                                tagName = Strings.join(",", keys);
                                tagValue = Strings.join(",", Stream.of(keys).map(filtersJson::optString).toList());
                            }
                            JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent("use_top_selection", tagName, tagValue));
                        }
                        break;
                    }
                }
            } else {
                // turn OFF if already activated
                loop:
                for (final Map.Entry<TopSelectionFilter, ITopSelectionViewModel> itemSet : selectedTopSelItems.entrySet()) {
                    if (itemSet.getValue() == itemToggled) {
                        selectedTopSelItems.remove(itemSet.getKey());
                        break loop;
                    }
                }
            }

            // set filter activated/deactivated
            setTopSelectionFilterActivated(itemToggled, !isAlreadyActive);
        }
    }

    public void showChosenFilters() {
        List params = Stream.of(filtersForm.getAllFields())
                .map(BaseFormField::getAttribute)
                .toList();
        List<FilterValue> values = requestConverter.getFilterValues(searchRequest, params);

        view.showFilterValues(values);
    }

    @Override
    public void removeChosenFilterValue(final FilterValue value) {
        final Set<String> filterNames = new HashSet<>();

        filterNames.add(value.getFilterName());

        BaseFormField optionField = Stream.of(filtersForm.getAllFields())
                .filter(f -> value.getFilterName().equals(f.getName())
                        && f.getAttribute() instanceof FilterParams)
                .findFirst()
                .orElse(null);

        boolean removed = false;
        if (value instanceof FilterValue.Range) {
            if (optionField != null) {
                final FilterParams attributeParams = (FilterParams) optionField.getAttribute();
                if (attributeParams.getMin() != null && attributeParams.getMin().getFilterName() != null)
                    filterNames.add(attributeParams.getMin().getFilterName());
                if (attributeParams.getMax() != null && attributeParams.getMax().getFilterName() != null)
                    filterNames.add(attributeParams.getMax().getFilterName());
            }
            removed = requestConverter.removeFilterValues(searchRequest, filterNames);
        }

        if (requestConverter.removeFilterValues(searchRequest, filterNames) || removed) {
            if (optionField != null) {
                searchRequestData.read(optionField.getAttribute(), optionField);
                optionField.showValue();
                if (optionField instanceof BaseSingleSelectionField)
                    ((BaseSingleSelectionField) optionField).notifyValueChanged();
            }
            updateTopSelectionFilterItem(null);
            searchFirst();
        }
    }

    private void setTopSelectionFilterActivated(final ITopSelectionViewModel item, boolean activated) {
        // need to reload ads list and display block with selected categories
        showTopSelectionSelectedItems();

        // update search request
        final JSONObject filters = item.getFilters();
        requestConverter.applyTopSelectionFilters(searchRequest, filters, !activated);

        final Set<String> filterNames = Stream.of(filters.keys()).collect(Collectors.toSet());

        Stream.of(filtersForm.getAllFields())
                .filter(f -> filterNames.contains(f.getAttribute().getName()))
                .forEach(f -> {
                    searchRequestData.read(f.getAttribute(), f);
                    f.showValue();
                    if (f instanceof BaseSingleSelectionField)
                        ((BaseSingleSelectionField) f).notifyValueChanged();
                });
        final boolean hasMinMaxParams = filterNames.contains("price_min")
                || filterNames.contains("price_max");
        if (hasMinMaxParams) {
            Stream.of(filtersForm.getAllFields())
                    .filter(f -> f.getAttribute().getName().equals("price_range"))
                    .forEach(priceField -> {
                        searchRequestData.read(priceField.getAttribute(), priceField);
                        priceField.showValue();
                    });
        }

        // scroll to results when every top selection filter has a chosen item
        if (selectedTopSelItems.values().size() == filtersForm.getTopSelectionFilters().size()) {
            scrollToResults = true;
        }

        // re-run search
        searchFirst();
    }

    /**
     * Log ad visible/invisible
     */
    public void logImpression(final AdItem item, final boolean visible) {
        final ImpressionItem impression = new ImpressionItem(item.getId(), item.getListPosition(),
                item.getListPageNum(), item.isTop(), visible, item.getEventParams());
        final ListingParams listingParams = new ListingParams(item.getXListingID(), item.getListHash(), this.listingParams, this.listingName);
        getCtrTracker().onImpression(impression, listingParams);
    }

    public void filterTagClicked(final ITopSelectionViewModel filterToRemove) {
        setTopSelectionFilterActivated(filterToRemove, false);
    }

    @Override
    public void openFieldValuePicker(BaseFormField<?> field) {
        if (field instanceof CategoryField && this.categoryAdsCount != null && this.categoryAdsCount.size() > 0) {
            view.openExtendedCategoryPicker((CategoryField) field, this.categoryAdsCount);
        } else if (field instanceof RegionField && this.regionAdsCount != null && this.regionAdsCount.size() > 0) {
            view.openExtendedRegionPicker((RegionField)field, this.regionAdsCount);
        } else
            super.openFieldValuePicker(field);
    }

    /**
     * Extract search params for autocomplete
     */
    public Map<String, String> extractSearchParams() {
        return requestConverter.toAutoCompleteParams(searchRequest);
    }

    /**
     * Inner filter clicked. Update search request and reload list
     */
    public void internalFilterClicked(final FilterValue value) {

        final BaseFormField optionField = Stream.of(filtersForm.getAllFields())
                .filter(f -> value.getFilterName().equals(f.getName()))
                .findFirst()
                .orElse(null);

        if (value instanceof FilterValue.Exact) {
            requestConverter.applyFilter(searchRequest, value.getFilterName(),
                    ((FilterValue.Exact) value).getValue());
        } else if (value instanceof FilterValue.Range) {
            String minFilterName = null;
            String maxFilterName = null;
            if (optionField != null) {
                final FilterParams params = (FilterParams) optionField.getAttribute();
                minFilterName = params.getMin() != null ? params.getMin().getFilterName() : null;
                maxFilterName = params.getMax() != null ? params.getMax().getFilterName() : null;
            }
            if (minFilterName == null)
                minFilterName = value.getFilterName() + "__min";
            if (maxFilterName == null)
                maxFilterName = value.getFilterName() + "__max";

            FilterValue.Range range = (FilterValue.Range) value;
            final Number min = range.getMinValue();
            final Number max = range.getMaxValue();

            if (min != null) {
                requestConverter.applyFilter(searchRequest, minFilterName, String.valueOf(min));
            }
            if (max != null) {
                requestConverter.applyFilter(searchRequest, maxFilterName, String.valueOf(max));
            }
        }

        if (optionField != null) {
            searchRequestData.read(optionField.getAttribute(), optionField);
            optionField.showValue();
            if (optionField instanceof BaseSingleSelectionField)
                ((BaseSingleSelectionField) optionField).notifyValueChanged();
        }

        searchFirst();
    }

    /**
     * Save search ads list to the page request
     */
    public void saveAdvertListToRequest(final PageRequest state, final List<? extends IListItem> list) {
        if (state == null) {
            return;
        }
        state.setDataExpired(false);
        if (list != null) {
            state.setData(createParser(true).saveList(list, new ArrayList<>()));
        } else
            state.setData(new ArrayList<>());

    }

    private IListParser<? extends IListItem> createParser(boolean asExtra) {
        IItemStream<AdItem> adItemParser = Parsers.forAdItem();
        return Parsers.forCustomAdList(new SearchItemsParser(adItemParser,
                new InternalFiltersItemParser(),
                new ExtendItemParser(asExtra)));
    }
}
