package ng.jiji.app.pages.lists.dynamic_ads;

import android.net.Uri;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.impressions.IListingCTRTracker;
import ng.jiji.analytics.impressions.ImpressionItem;
import ng.jiji.analytics.impressions.ListingParams;
import ng.jiji.app.JijiApp;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.URL;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.deeplinks.DeepLink;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.base.view.IBaseView;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_list.BaseAdList;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.http.HttpMethod;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.interfaces.ICancellable;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONObject;

/**
 * Presenter for a paged ad list whose source is a DynamicAdsRequest. Its paging state can be saved
 * into and restored from a PageRequest.
 */
public class DynamicAdsPresenter extends BasePresenter<DynamicAdsPresenter.IView> {

    private final IListingCTRTracker ctrTracker;
    private boolean isLoading;
    private String title;
    private DynamicAdsRequest contentRequest;

    private int page;
    private boolean canFetchMore;
    private int adsCount = 0;
    private final List<AdItem> ads = new ArrayList<>();
    private int fetchRegionId;

    private ICancellable currentRequestTask;

    DynamicAdsPresenter(IView view, IListingCTRTracker ctrTracker) {
        super(view);
        this.ctrTracker = ctrTracker;
    }

    public void setInitialData(PageRequest pageRequest) {
        contentRequest = new DynamicAdsRequest(
                (JSONObject) pageRequest.getExtraData()
        );

        // With no usable link, fall back to the default dynamic-ads link as a plain GET.
        if (contentRequest.getLink() == null || contentRequest.getLink().isEmpty()) {
            contentRequest = new DynamicAdsRequest(DeepLink.DEFAULT_DYNAMIC_ADS_LINK(),
                    HttpMethod.GET, null, null, 0, false);
        }

        title = pageRequest.getExtraUrl();
        isLoading = false;

        if (pageRequest.getData() != null) {
            Parsers.forAdList().parseList(pageRequest.getData(), ads);
        }

        if (!ads.isEmpty()) {
            page = pageRequest.getPage();
            canFetchMore = pageRequest.canFetchMore();
            adsCount = pageRequest.getDataCount();
            // The stored total may be lower than what was actually parsed, so it is raised to at
            // least the loaded count.
            if (adsCount < ads.size()) adsCount = ads.size();
            fetchRegionId = pageRequest.getFetchRegion();
        } else {
            resetPage();
        }
    }

    /**
     * An empty list is saved as "start over from page 1", so the next restore triggers a fresh
     * load. Ads are serialized again only when the cached copy is missing or its size differs.
     * Existing extra data is never overwritten.
     */
    public void saveToRequest(PageRequest pageRequest) {

        // empty ads
        if (ads.isEmpty()) {
            pageRequest.setData((List) null);
            pageRequest.setCanFetchMore(true);
            pageRequest.setPage(1);
            pageRequest.setDataCount(0);
            pageRequest.setRegionId(0);
            return;
        }

        // cached data is missing or out of date
        if (pageRequest.getData() == null ||
                pageRequest.getData().size() != ads.size()) {

            // no data, not cache
            if (ads.isEmpty()) {
                pageRequest.setData((List) null);

            } else { // serialize ads
                pageRequest.setData(
                        Parsers.forAdList().saveList(ads, new ArrayList())
                );
            }
        }

        // canFetch more
        pageRequest.setCanFetchMore(canFetchMore);
        // page
        pageRequest.setPage(page);
        // ad count
        pageRequest.setDataCount(adsCount);

        pageRequest.setFetchRegion(fetchRegionId);

        // contentRequest
        if (pageRequest.getExtraData() == null)
            pageRequest.setExtraData(contentRequest.toJSON());
    }

    /**
     * Cached ads are shown immediately. The network is hit only when nothing was restored.
     */
    public void present() {
        showAds();
        updateSubtitle();
        if (ads.isEmpty()) {
            loadFirstPage();
        }
    }


    private ICancellable loadAds(DynamicAdsRequest contentRequest, int page, INetworkRequestCallback<BaseAdList> callback) {
        String url;

        if (contentRequest.isPageTemplate()) {
            url = contentRequest.getLinkForPage(page);
        } else {
            url = contentRequest.getLink();
        }

        // A relative link is prefixed with the API host, with exactly one slash between them. For
        // example, "ads/2" becomes API_HOST + "/ads/2".
        if (!url.startsWith("http")) {
            if (url.startsWith("/")) {
                url = ApiPrefs.API_HOST + url;
            } else {
                url = ApiPrefs.API_HOST + "/" + url;
            }
        } else {
            try {
                Uri uri = Uri.parse(url);

                String htmlHost = uri.getHost();
                String correctHost = ApiPrefs.API_DOMAIN;

                // An absolute link to any other host is rewritten to the API domain, and the
                // mismatch is logged. If parsing fails, the link is used unchanged.
                if (!correctHost.equals(htmlHost)) {
                    url = url.replace(htmlHost, correctHost);
                    JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent("wrong_api_host", htmlHost, contentRequest.toJSON().toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This is an effectively-final copy so the builder lambda can capture it.
        String __url = url;
        return JijiApp.app().getApi().startCustom(
                new DynamicAdListParser(page, ads.size()),
                builder -> {
                    builder.url(__url);
                    if (contentRequest.getMethod() == HttpMethod.POST) {
                        builder.post(contentRequest.getParams());
                    } else {
                        builder.get();
                    }

                    // Later pages send the first ad's listing ID so the server can tie them to the
                    // same listing.
                    if (page > 1 && !ads.isEmpty()) {
                        builder.header("X-Listing-ID", ads.get(0).getXListingID());
                    }

                    return builder;
                },
                callback);
    }

    void loadFirstPage() {
        resetPage();

        try {
            // The flag is cleared before cancelling so loadMoreAds below is not blocked by the
            // abandoned request.
            isLoading = false;
            if (currentRequestTask != null) {
                if (!currentRequestTask.isCancelled())
                    currentRequestTask.cancel();
                currentRequestTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadMoreAds();
    }

    @Override
    public void onViewInactive() {
        super.onViewInactive();
        // The impressions listing is closed whenever the view goes inactive.
        ctrTracker.finishListing(true);
    }

    void loadMoreAds() {

        // Links that are not page templates have only one page, so they load only while page is
        // still 1.
        if (!isLoading && canFetchMore &&
                (contentRequest.isPageTemplate() || page <= 1)) {

            setLoadingState(true);

            currentRequestTask = loadAds(contentRequest, page,
                    (INetworkRequestCallback<BaseAdList>) response -> {
                        setLoadingState(false);
                        if (response.isSuccess() && response.getResult() != null) {

                            // This is read before page is incremented further down. A parent
                            // region's first page after ads were shown continues the list.
                            boolean isFirstPage = page == 1 && ads.isEmpty();

                            List<? extends AdItem> items = response.getResult().getItems();
                            // start a new impressions listing
                            if (isFirstPage) {
                                // A fresh first page closes the previous impressions listing and
                                // opens a new one.
                                ctrTracker.finishListing(false);
                                ctrTracker.startNewListing();
                            }

                            if (!ads.isEmpty()) {
                                // ids.add returns false for IDs already seen. This drops ads
                                // already shown, as well as repeats within the same page.
                                Set<Object> ids = new HashSet<>(Stream.of(ads).map(AdItem::getId).toList());
                                items = Stream.of(items)
                                        .filter(adItem -> ids.add(adItem.getId()))
                                        .toList();
                            }

                            if (contentRequest != null
                                    && "discount_landing".equals(contentRequest.getStyle())) {
                                items = Stream.of(items)
                                        .filter(AdItem::hasDiscount).toList();
                            }

                            ads.addAll(items);
                            // A positive server total wins. Otherwise the count grows by the ads
                            // actually added.
                            if (response.getResult().getFound() > 0) {
                                adsCount = response.getResult().getFound();
                            } else {
                                adsCount += items.size();
                            }

                            if (view != null && !view.isFinishing()) {
                                view.showAdverts(items, isFirstPage);
                                updateSubtitle();
                            }

                            ++page;

                            // A page left empty after de-duplication or discount filtering counts
                            // as empty too.
                            if (items.isEmpty()) {
                                handleEmptyAdsPage();
                            }

                        } else if (view != null && !view.isFinishing()) {
                            switch (response.getStatus()) {
                                case S_ERROR:
                                case S_NOT_FOUND:
                                    // Once some ads are shown, plain load errors are not surfaced.
                                    if (ads.isEmpty()) {
                                        view.showLoadingError();
                                    }
                                    break;

                                default:
                                    view.handleError(response.getStatus(), response.getErrorBody());
                                    break;
                            }
                        }
                    });

        }
    }

    /**
     * An empty page first tries the parent region. Ads already loaded are kept and still
     * de-duplicate the parent's results. The request's region is changed too, so a later resetPage
     * keeps the parent region.
     */
    private void handleEmptyAdsPage() {
        if (contentRequest.isAllowParentRegion() &&
                contentRequest.getRegionId() > 0
                && fetchRegionId > 0) {
            try {
                Region region = JijiApp.app().getRegionsProvider().getRegion(fetchRegionId);
                if (region != null) {
                    fetchRegionId = region.parentId;
                    page = 1;
                    contentRequest.setRegionId(region.parentId);
                    loadMoreAds();
                    return;
                }
            } catch (Exception e) {
                JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
                e.printStackTrace();
            }
        }

        // With ads already shown, an empty page simply ends paging.
        if (!ads.isEmpty()) {
            canFetchMore = false;

        } else if (contentRequest.getLink().startsWith(URL.apiV1("/ads_listing"))) {
            if (view != null && !view.isFinishing())
                view.showSubtitle("Nothing is found");

        } else {
            // Otherwise, fall back to the generic paged listing for the user's saved region. For
            // example, region 12 gives the query "?region_id=12", while region 0 adds no query.
            // Any failure ends with the "nothing found" subtitle.
            try {
                int regionId = Prefs.getRegion(view.getApplicationContext());
                String link = URL.apiV1("/ads_listing/{page}%s", regionId > 0 ? "?region_id=" + regionId : "");
                contentRequest = new DynamicAdsRequest(link,
                        HttpMethod.GET, null, null, 0, false);
                resetPage();
                loadMoreAds();
            } catch (Exception e) {
                if (view != null && !view.isFinishing())
                    view.showSubtitle("Nothing is found");
            }
        }
    }

    private void setLoadingState(boolean isLoading) {
        this.isLoading = isLoading;
        if (view != null && !view.isFinishing())
            view.showLoadingState(this.isLoading);
    }

    private void showAds() {
        view.showAdverts(ads, true);
    }

    private void updateSubtitle() {
        if (ads.isEmpty()) {
            view.showSubtitle("");

        } else if (title != null) {
            view.showSubtitle(
                    TextUtils.htmlFormat("<font color=\"#42A730\">%s</font>",
                            title));

        } else {
            String suffix = "";
            try {
                // A region ID of zero or below means the whole country.
                if (fetchRegionId <= 0) {
                    suffix = " in <b>" + JijiApp.app().getConfigProvider().getCountry() + "</b>";
                } else {
                    Region region = JijiApp.app().getRegionsProvider().getRegion(fetchRegionId);
                    if (region != null) {
                        suffix = " in <b>" + region.name + "</b>";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.showSubtitle(
                    TextUtils.htmlFormat("Found: <b>%s</b> ads%s",
                            String.valueOf(adsCount), suffix));
        }
    }


    /**
     * fetchRegionId is restored from the request, which may already hold a parent region picked by
     * handleEmptyAdsPage.
     */
    private void resetPage() {
        ads.clear();
        page = 1;
        canFetchMore = true;
        adsCount = 0;
        fetchRegionId = contentRequest.getRegionId();
    }


    public interface IView extends IBaseView {
        void showAdverts(List<? extends IListItem> ads, boolean clear);

        void showSubtitle(CharSequence subtitle);

        void showLoadingState(boolean flag);

        void showLoadingError();
    }

    void logImpression(AdItem model, boolean isVisible) {

        ImpressionItem item = new ImpressionItem(
                model.getId(),
                model.getListPosition(),
                model.getListPageNum(),
                model.isTop(),
                isVisible,
                model.getEventParams());

        ListingParams params = new ListingParams(
                model.getXListingID(),
                model.getListHash(),
                null,
                "push_ads");

        ctrTracker.onImpression(item, params);
    }
}
