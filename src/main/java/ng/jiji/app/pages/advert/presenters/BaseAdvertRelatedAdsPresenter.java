/*
 * Extends an advert presenter with a paged list of related ads shown below the full advert. Ads
 * and paging state can be restored from the extra request inside the incoming PageRequest, and are
 * written back there on save; otherwise loading starts at page 1. Once the full advert is shown,
 * restored ads are displayed at once, or a first page is requested after a three-second delay
 * through the subclass's loadAds. Each successful page is appended to the shared ads list,
 * advances adsPage and updates hasMoreAds, and the first page restarts the CTR tracker's listing
 * that impressions are logged against.
 */
package ng.jiji.app.pages.advert.presenters;

import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ng.jiji.analytics.impressions.IListingCTRTracker;
import ng.jiji.analytics.impressions.ImpressionItem;
import ng.jiji.analytics.impressions.ListingParams;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.advert.interfaces.IAdvertRelatedAdsView;
import ng.jiji.app.pages.advert.model.IAdvertRelatedAdsModel;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.bl_entities.ad_list.BaseAdList;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.utils.interfaces.ICancellable;

import org.json.JSONObject;

public abstract class BaseAdvertRelatedAdsPresenter<IView extends IAdvertRelatedAdsView, IModel extends IAdvertRelatedAdsModel>
        extends BaseAdvertPresenter<IView, IModel> {

    private static final int SIMILAR_ADS_LOAD_DELAY_MS = 3000;

    protected String listingName;
    protected final IListingCTRTracker relatedAdsCtrTracker;
    protected List<AdItem> ads;
    protected IListParser<AdItem> parser;
    /**
     * Set while a page request is in flight so that repeated loadRelatedAds calls do nothing until
     * the callback runs.
     */
    private boolean isLoadingAds = false;
    /**
     * adsPage is the next page to request, not the last one loaded; adsCount is set only when
     * initial data is restored.
     */
    protected int adsPage, adsCount;
    private ICancellable currentRequest;
    /**
     * Once false, loadRelatedAds returns at once, so paging has ended until initial data is set
     * again.
     */
    private boolean hasMoreAds = false;

    BaseAdvertRelatedAdsPresenter(IView view, IModel model, IListingCTRTracker tracker) {
        super(view, model);
        this.relatedAdsCtrTracker = tracker;
    }

    protected abstract IListParser<AdItem> getAdvertListParser();

    @Override
    public void setInitialData(PageRequest data, Bundle savedInstanceState, Bundle args) {
        super.setInitialData(data, savedInstanceState, args);

        // Related ads only come back from a saved extra request; any other extra data falls
        // through to a fresh start at page 1.
        if (data != null && data.getExtraData() instanceof PageRequest) {
            PageRequest extraRequest = (PageRequest) data.getExtraData();
            if (extraRequest.getData() != null) {
                ads = getAdvertListParser().parseList(extraRequest.getData());
            } else {
                ads = new ArrayList<>();
            }
            adsPage = extraRequest.getPage();
            hasMoreAds = extraRequest.canFetchMore();

            // A restored request without items restarts paging, so a saved page 4 with no data
            // still begins at page 1 with more pages allowed.
            if (!hasAds()) {
                adsPage = 1;
                hasMoreAds = true;
                adsCount = 0;
            } else {
                adsCount = ads.size();
            }
        } else {
            adsPage = 1;
            hasMoreAds = true;
            adsCount = 0;
        }
    }

    protected boolean hasAds() {
        return this.ads != null && !ads.isEmpty();
    }

    @Override
    protected void onFullAdvertShown() {
        super.onFullAdvertShown();

        if (ad.getShareLink() != null) {
            view.showBannerAdsContentUrl(ad.getShareLink());
        }
        if (!hasAds()) {
            // The delayed task reads the presenter through a weak reference and skips loading if
            // it is gone or the view is null or finishing.
            WeakReference<BaseAdvertRelatedAdsPresenter> wr = new WeakReference<>(this);
            new Handler().postDelayed(() -> {
                BaseAdvertRelatedAdsPresenter thiz = wr.get();
                if (thiz == null || view == null || view.isFinishing()) {
                    return;
                }
                thiz.loadRelatedAds();
            }, SIMILAR_ADS_LOAD_DELAY_MS);
        } else {
            view.showAds(ads);
            onFirstAdsPageShown();
            // Restored state that already reached the end shows the end marker straight away
            // instead of waiting for a load.
            if (!hasMoreAds) {
                showNoMoreAds();
            }
        }
    }

    @Override
    public void saveStateToRequest(PageRequest outputResultsData) {
        super.saveStateToRequest(outputResultsData);
        if (hasAds()) {
            // State is saved only when ads exist, so an empty list is rebuilt from page 1 on
            // restore.
            PageRequest r = RequestBuilder.makeAdSimilars(ad.getRegionId());
            List<JSONObject> list = getAdvertListParser().saveList(ads, new ArrayList<>());
            r.setData(new ArrayList<>(list));
            r.setDataCount(list.size());
            r.setCanFetchMore(hasMoreAds);
            r.setPage(adsPage);
            outputResultsData.setExtraData(r);
        }
    }

    @Override
    public void detachView() {
        // Exceptions from cancel are printed rather than thrown, so super.detachView runs in every
        // case.
        try {
            if (currentRequest != null) {
                currentRequest.cancel();
                currentRequest = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.detachView();
    }

    protected int getHeaderTitle() {
        return R.string.similar_ads;
    }

    abstract protected void showNoMoreAds();

    abstract protected ICancellable loadAds(int page, INetworkRequestCallback<BaseAdList> callback);

    public void loadRelatedAds() {
        // Loads are also refused before the full advert has loaded, because the related list
        // depends on it.
        if (isLoadingAds || !hasMoreAds) {
            return;
        }
        if (!isFullAdvertLoaded()) {
            return;
        }
        isLoadingAds = true;

        view.showLoadingState(true);
        currentRequest = loadAds(adsPage, response -> {
            isLoadingAds = false;
            // Paging fields are updated even when the view is gone; only calls on the view are
            // skipped.
            boolean isActive = view != null && !view.isFinishing();
            if (isActive) {
                view.showLoadingState(false);
            }
            switch (response.getStatus()) {
                case S_ERROR:
                    if (isActive) {
                        view.showAdsLoadingError();
                    }
                    return;

                // A not-found status is treated as the end of the list rather than as an error.
                case S_NOT_FOUND:
                    hasMoreAds = false;
                    if (isActive) {
                        showNoMoreAds();
                    }
                    return;

                default:
                    if (response.isSuccess() && response.getResult() != null) {

                        if (ads == null) {
                            ads = new ArrayList<>();
                        }
                        List<AdItem> pageAds = response.getResult().getItems();
                        // An empty page ends paging, but adsPage is still incremented below.
                        if (pageAds == null || pageAds.isEmpty()) {
                            hasMoreAds = false;
                        } else {
                            ads.addAll(pageAds);
                            hasMoreAds = true;
                            if (isActive) {
                                view.showNewAds(pageAds);
                            }

                            // Checked before the increment, so only the first page triggers the
                            // header and tracker reset: page 1 loads, onFirstAdsPageShown runs,
                            // then adsPage becomes 2.
                            if (adsPage == 1) {
                                onFirstAdsPageShown();
                            }
                        }

                        if (!hasMoreAds) {
                            if (isActive) {
                                showNoMoreAds();
                            }
                        }
                        ++adsPage;
                    } else {
                        hasMoreAds = false;
                        if (isActive) {
                            view.handleError(response.getStatus(), response.getErrorBody());
                        }
                    }
                    break;
            }
        });

        // With a null from loadAds, the flags are cleared here so isLoadingAds is not left set and
        // the end marker is shown.
        if (currentRequest == null) {
            hasMoreAds = false;
            isLoadingAds = false;
            view.showLoadingState(false);
            showNoMoreAds();
        }

    }

    /**
     * Runs for the first page, whether it comes from restored data or from a load; the header is
     * set only on a live view.
     */
    protected void onFirstAdsPageShown() {

        if (view != null && !view.isFinishing()) {
            view.showCustomAdsHeaderText(getHeaderTitle());
        }

        // The previous listing is finished before a new one starts, even when the view is
        // finishing.
        this.relatedAdsCtrTracker.finishListing(false);
        this.relatedAdsCtrTracker.startNewListing();
    }

    @Override
    public boolean isFinishing() {
        return view == null || view.isFinishing();
    }

    @Override
    public void retryLoad() {
        if (!isFullAdvertLoaded()) {
            super.retryLoad();
        } else {
            loadRelatedAds();
        }
    }

    public void logImpression(AdItem item, boolean isVisible) {
        // Impressions are dropped until a subclass sets listingName.
        if (relatedAdsCtrTracker == null || listingName == null) {
            return;
        }
        // The item's list position and page number place the impression within the related-ads
        // listing.
        ImpressionItem impressionItem = new ImpressionItem(
                item.getId(),
                item.getListPosition(),
                item.getListPageNum(),
                item.isTop(),
                isVisible,
                item.getEventParams()
        );

        ListingParams listing = new ListingParams(
                item.getXListingID(),
                item.getListHash(),
                null,
                listingName
        );
        this.relatedAdsCtrTracker.onImpression(impressionItem, listing);
    }
}
