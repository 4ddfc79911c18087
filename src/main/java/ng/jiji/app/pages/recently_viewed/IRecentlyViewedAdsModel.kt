package ng.jiji.app.pages.recently_viewed

import ng.jiji.bl_entities.ad.AdItem
import ng.jiji.utils.interfaces.BaseResponse

/**
 * Source of the recently viewed ads: one page of them, by page number, offset and page size.
 */
interface IRecentlyViewedAdsModel {
    fun getRecentlyViewedAds(pageToLoad: Int, pageOffset: Int, adsPerPage: Int): BaseResponse<List<AdItem>>
}
