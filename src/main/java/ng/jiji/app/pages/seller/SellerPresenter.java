/*
 * Holds the seller page's state and loading logic: a SellerAdsRequest with the filters and paging,
 * SellerAdsData with the profile, the loaded items and the categories, a loading flag and the
 * in-flight call handle. present() either shows the restored state or starts a first load.
 * loadFirst resets paging and data, cancels any running call and then calls loadMoreAds, which
 * fetches the next page and, on success, appends it, advances the page and redraws the view.
 * Filter changes go through loadFirst. Ad impressions feed a CTR tracker whose listing restarts
 * when page 1 arrives and closes when the view becomes inactive.
 */
package ng.jiji.app.pages.seller;

import com.annimon.stream.Stream;

import java.util.List;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.impressions.IListingCTRTracker;
import ng.jiji.analytics.impressions.ImpressionItem;
import ng.jiji.analytics.impressions.ListingParams;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.bl_entities.list_item.SplitterListItem;
import ng.jiji.categories.entities.Category;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.interfaces.ICancellable;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

class SellerPresenter
        extends BasePresenter<SellerPresenter.IView>
{

    private final IListingCTRTracker ctrTracker;
    /**
     * Handle of the running sellerAds call; loadFirst cancels it and clears it.
     */
    private ICancellable currentRequest;

    public interface IView extends IBasePageView {

        void showAds(List<? extends IListItem> items);
        void showLoadingState(boolean loading);
        void showProfile(SellerProfileInfo profile);
        void showFollowersCountChanged(SellerProfileInfo profile, int delta);
        void showSortOrder(SellerSortOrder sortOrder);
        void openCategoryPicker(List<Category> categories, Category currentCategory);
        void showFilterCategory(Category category);
        void showRequestFilters(SellerAdsRequest request);
        void restoreScrollPosition();

        ImageLoader getImageLoader();

    }

    private SellerAdsRequest request;
    private SellerAdsData data;
    /**
     * True from the start of a fetch until its callback runs, or until loadFirst clears it; it
     * keeps loadMoreAds to one call at a time.
     */
    private boolean loading;

    SellerPresenter(IView view, IListingCTRTracker ctrTracker) {
        super(view);
        this.ctrTracker = ctrTracker;
        loading = false;
    }

    void setInitialData(PageRequest request) {
        // The page request's id is used as the seller's user id for both the request state and the
        // data.
        final int userId = request.getId();

        this.request = new SellerAdsRequest(userId, request);
        data = new SellerAdsData(userId, request);
        // The paginator is restored only when the data restored items from the request; otherwise
        // paging starts fresh.
        if (data.getItems() != null)
            this.request.restorePaginator(request);
    }

    void saveToRequest(PageRequest request) {
        // The params are replaced with an empty JSON object, so stale keys are dropped before the
        // request and data write their own.
        request.setParams(new JSONObject());
        this.request.saveToRequest(request);
        data.saveToRequest(request);
    }

    CharSequence getUserName() {
        return data.getProfile().getUserName();
    }

    void present() {
        showProfile();
        view.showRequestFilters(request);
        // An empty request means there is nothing to restore, so loading starts; otherwise the
        // restored items and scroll position are shown.
        if (request.isEmpty())
            loadFirst();
        else {
            showAds();
            view.restoreScrollPosition();
        }
    }

    private void showAds() {
        // The empty message appears only when nothing more can be fetched and the found count is
        // 0; with a category filter whose title is X, the message gets " in <b>X</b> category"
        // appended, and a failed title lookup is logged and leaves the message without that part.
        if (!request.canFetchMore() && data.getFound() == 0)
        {
            int categoryId = request.getCategoryId();
            String msg = view.getApplicationContext().getString(R.string.no_ads_found);
            try {
                String catTitle = categoryId > 0 ?
                        JijiApp.app().getCategoriesProvider().getCategoryTitle(categoryId) : null;
                if (catTitle != null)
                    msg += " in <b>" + catTitle + "</b> category";
            }
            catch (Exception e) {
                JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
            }
            view.showAds(Lists.newArrayList(new SplitterListItem[]{new SplitterListItem(msg)}));
        }
        else
            view.showAds(data.getItems());
    }

    void followingCountChanged(int delta) {
        data.getProfile().addFollowersCount(delta);
        // Any non-negative delta, including zero, marks the profile as followed; a negative delta
        // marks it as not followed.
        data.getProfile().setIsFollowed(delta >= 0);
        view.showFollowersCountChanged(data.getProfile(), delta);
    }

    void loadFirst() {
        request.resetPaginator();
        data.reset();

        // Clearing the flag before cancelling lets the loadMoreAds call below pass its loading
        // guard; a cancel failure is only printed.
        if (loading) {
            loading = false;
            try {
                if (currentRequest != null) {
                    currentRequest.cancel();
                    currentRequest = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With the data just reset, this clears the list before the new first page arrives.
        showAds();
        loadMoreAds();
    }

    void loadMoreAds() {
        if (loading) return;
        if (!request.canFetchMore()) return;

        setLoading(true);

        // A null order or SORT_BY_ACTUAL sends no sort parameter; any other order is sent as its
        // enum name in lower case.
        String sortOrder = request.getSortOrder() == null ||
                request.getSortOrder() == SellerSortOrder.SORT_BY_ACTUAL ?
                null : request.getSortOrder().name().toLowerCase();

        currentRequest = JijiApp.app().getApi().sellerAds(
                request.getUserId(),
                request.getPage(),
                request.getCategoryId(),
                sortOrder,
                request.getNewAdsFromDate(),
                data.adsCount() == 0 ? null : ((AdItem) data.getItems().get(0)).getXListingID(),
                new SellerAdsData.Parser(request.getPage(), data.adsCount()),
                (NetworkResponse<SellerAdsData> result) -> {
                    setLoading(false);

                    // Not found is treated as the end of the list: paging stops, and no error is
                    // shown or redraw done.
                    if (result.getStatus() == Status.S_NOT_FOUND) {
                        // Nothing more to load.
                        request.setCanFetchMore(false);
                        return;
                    }

                    // The result is applied only when a view exists and its handleError returns
                    // false for this status.
                    if (view != null && !view.handleError(result.getStatus(), result.getErrorBody())) {
                        if (result.getResult() != null) {
                            // A page-1 result closes the previous CTR listing and starts a new
                            // one, so impressions are grouped per fresh load.
                            if (request.getPage() == 1) {
                                ctrTracker.finishListing(false);
                                ctrTracker.startNewListing();
                            }
                            final SellerAdsData loaded = (SellerAdsData) result.getResult();
                            data.append(loaded);
                            // With found 50 and a 20-item page, paging continues; an empty page
                            // always stops it; found 0 with a non-empty page continues.
                            final boolean canLoadMore =
                                    (data.getFound() == 0 ||
                                            loaded.getItems().size() < data.getFound()) &&
                                            loaded.getItems().size() > 0;
                            request.setCanFetchMore(canLoadMore);
                            // The page number advances only after a successful result, so an error
                            // or not-found retries the same page next time.
                            request.setPage(request.getPage() + 1);
                            showProfile();
                            showAds();
                        }
                    }
                }
        );
    }

    private void showProfile() {
        view.showProfile(data.getProfile());
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // The flag is always stored, but the view is updated only while it exists and is not
        // finishing.
        if (view != null && !view.isFinishing())
            view.showLoadingState(loading);
    }

    public int getUserId() {
        return data.getProfile().getUserId();
    }

    void trackShowContact() {
        JijiApp.app().getEventsManager().log(new Event.ShowContactUser(getUserId()));
    }

    void trackCallContact() {
        JijiApp.app().getEventsManager().log(new Event.CallContactUser(getUserId()));
    }

    void setSortOrder(SellerSortOrder sortOrder) {
        request.setSortOrder(sortOrder);
        view.showSortOrder(sortOrder);
        // A new sort order resets paging and data and reloads from the first page.
        loadFirst();
    }

    void setCategory(Category category) {
        // A null category is stored as id 0, which means no category filter.
        request.setCategoryId(category == null ? 0 : category.id);
        view.showFilterCategory(category);
        loadFirst();
    }

    void clearFilters() {
        // Only resets and redraws the filters; the caller has to start the reload, as
        // SellerPage.onRefresh does with loadFirst.
        request.clearFilters();
        view.showRequestFilters(request);
    }

    void openCategoryPicker() {
        // With no categories loaded, a one-second message is shown instead of the picker.
        if (data.getCategories() == null || data.getCategories().isEmpty()) {
            view.showInstantMessage(1000, "No seller categories available!");
            return;
        }
        int catId = request.getCategoryId();
        // The preselected entry is the category whose id matches the filter, or the first category
        // when there is no filter or no match.
        Category currentCategory = catId <= 0 ? data.getCategories().get(0) :
                Stream.of(data.getCategories())
                        .filter(category -> category.id == catId)
                        .findFirst().orElse(data.getCategories().get(0));

        ((IView) view).openCategoryPicker(data.getCategories(), currentCategory);
    }

    @Override
    public void onViewInactive() {
        super.onViewInactive();
        // Closes the current listing when the view goes inactive; loadMoreAds starts a new one on
        // the next page-1 result.
        ctrTracker.finishListing(true);
    }

    void logImpression(AdItem ad, boolean opened) {
        // The impression records the ad's list position, page number, top flag and whether it was
        // opened.
        final ImpressionItem item = new ImpressionItem(
                ad.getId(),
                ad.getListPosition(), ad.getListPageNum(),
                ad.isTop(),
                opened,
                ad.getEventParams()
        );
        // Every listing from this page is tagged with the "seller_ads" source, together with the
        // ad's listing id and hash.
        final ListingParams listingParams = new ListingParams(
                ad.getXListingID(),
                ad.getListHash(),
                null,
                "seller_ads"
        );
        ctrTracker.onImpression(item, listingParams);
    }

    JSONObject getProfileJSON() {
        JSONObject object = new JSONObject();
        // The profile JSON gets an extra user_id key; if adding it fails, the error is printed and
        // the object is returned without it.
        data.getProfile().saveToJSON(object);
        try {
            object.put("user_id", data.getProfile().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

}
