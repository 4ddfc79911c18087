package ng.jiji.app.pages.advert.model;

import android.content.Context;
import android.util.Pair;

import java.util.Collections;
import java.util.List;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.api.URL;
import ng.jiji.app.pages.lists.dynamic_ads.DynamicAdListParser;
import ng.jiji.app.pages.profile_new.profile_ads.AdsSection;
import ng.jiji.app.pages.profile_new.profile_ads.ProfileAdvertsResponseParser;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.bl_entities.ad_list.BaseAdList;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.async.IRunnableCancellable;
import ng.jiji.utils.interfaces.ICancellable;

/**
 * Model that loads the ad lists shown alongside an advert: own ads, applied CVs, similar ads and
 * category ads.
 */
public class AdvertRelatedAdsModel extends AdvertModel implements IAdvertRelatedAdsModel {

    AdvertRelatedAdsModel(Context appContext) {
        super(appContext);
    }

    @Override
    public ICancellable loadMyActiveAds(int userId, int pageNum, IListParser<? extends AdItem> parser, INetworkRequestCallback<BaseAdList> callback) {
        // The URL is built with 0 and null for its last two arguments. pageNum is passed only to
        // the response parser.
        String url = URL.PROFILE_ADVERTS(userId,
                AdsSection.ACTIVE.getSlug(), 0, null);
        return JijiApp
                .app()
                .getApi()
                .profileAdverts(url, new ProfileAdvertsResponseParser(userId, pageNum)
                        , response -> {
                            // Repackages the profile result as a BaseAdList of items and found
                            // count. A failure or a null result passes on the status and the error
                            // body.
                            if (response.isSuccess() && response.getResult() != null) {
                                callback.onResult(new NetworkResponse<>(new BaseAdList(response
                                        .getResult()
                                        .getItems(), response
                                        .getResult()
                                        .getFound())));
                            } else {
                                callback.onResult(new NetworkResponse<>(response.getStatus(), response
                                        .getErrorBody()));
                            }
                        });
    }

    @Override
    public ICancellable loadMyJobAppliedCVs(int userId, int page, int pageSize, IListParser<? extends AdItem> parser, INetworkRequestCallback<BaseAdList> callback) {
        // The item parser is wrapped so that page and page size reach the list parser.
        DynamicAdListParser dynamicAdsParser = new DynamicAdListParser(parser, page, pageSize);
        return JijiApp
                .app()
                .getApi()
                .getUserJobAppliedCVs(userId, page, dynamicAdsParser, callback);
    }

    @Override
    public ICancellable getSimilarAds(int advertId, int page, int adsNumParam, IListParser<? extends AdItem> parser, INetworkRequestCallback<BaseAdList> callback) {
        DynamicAdListParser dynamicAdsParser = new DynamicAdListParser(parser, page, adsNumParam);
        return JijiApp
                .app()
                .getApi()
                .similarAds(advertId, dynamicAdsParser, callback);
    }

    @Override
    public ICancellable getCategoryAds(int categoryId, String longestTag, int regionId, int page, int adsNumParam, IListParser<? extends AdItem> parser, INetworkRequestCallback<BaseAdList> callback) {

        // Runs on the executor and returns itself as the cancel handle. Cancelling does not stop a
        // request already in flight. It only suppresses the callback when the flag is seen before
        // the post.
        IRunnableCancellable localJob = new IRunnableCancellable() {
            private boolean isCancelled = false;

            @Override
            public void run() {
                String categorySlug;
                try {
                    if (categoryId > 0) {
                        categorySlug = JijiApp
                                .app()
                                .getCategoriesProvider()
                                .getCategorySlug(categoryId);
                    } else {
                        categorySlug = null;
                    }
                } catch (Exception ex) {
                    JijiApp
                            .app()
                            .getEventsManager()
                            .log(new Event.NonFatal(ex));
                    categorySlug = null;
                }
                // Checkpoint before any network work. A cancel here skips the request entirely.
                if (isCancelled) return;
                try {
                    List<Pair<String, String>> customParams = null;
                    // The region filter is added only for positive region ids. Otherwise
                    // customParams stays null.
                    if (regionId > 0) {
                        customParams = Collections.singletonList(new Pair<>("region_id", String.valueOf(regionId)));
                    }
                    String url = JijiApp
                            .app()
                            .getApi()
                            .createAdvertListURL(categorySlug, longestTag, customParams, page);
                    // Blocking call on the executor thread, so the response is available directly.
                    NetworkResponse<BaseAdList> response = JijiApp
                            .app()
                            .getApi()
                            .advertList(url, null, new DynamicAdListParser(parser, page, adsNumParam));
                    if (!isCancelled) {
                        handler.post(() -> callback.onResult(response));
                    }
                } catch (Exception ex) {
                    if (!isCancelled) {
                        handler.post(() -> callback.onResult(new NetworkResponse<>(null)));
                    }
                }
            }

            @Override
            public boolean isCancelled() {
                return isCancelled;
            }

            @Override
            public void cancel() {
                isCancelled = true;
            }
        };

        getExecutorService().execute(localJob);
        return localJob;

    }
}
