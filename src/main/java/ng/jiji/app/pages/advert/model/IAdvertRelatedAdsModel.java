/*
 * Extends the advert model with paged loaders for ad lists: the user's active ads, CVs applied to
 * a job, similar ads and a category's ads. Each takes a page number, an item parser and a callback
 * receiving a BaseAdList, and returns an ICancellable for the request.
 */
package ng.jiji.app.pages.advert.model;

import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.bl_entities.ad_list.BaseAdList;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.utils.interfaces.ICancellable;

public interface IAdvertRelatedAdsModel extends IAdvertModel {
    ICancellable loadMyActiveAds(int userId, int pageNum, IListParser<? extends AdItem> parser, INetworkRequestCallback<BaseAdList> callback);

    ICancellable loadMyJobAppliedCVs(int userId, int page, int pageSize, IListParser<? extends AdItem> parser, INetworkRequestCallback<BaseAdList> callback);

    ICancellable getSimilarAds(int advertId, int page, int adsNumParam, IListParser<? extends AdItem> parser, INetworkRequestCallback<BaseAdList> callback);

    ICancellable getCategoryAds(int categoryId, String longestTag, int regionId, int page, int adsNumParam, IListParser<? extends AdItem> parser, INetworkRequestCallback<BaseAdList> callback);

}
