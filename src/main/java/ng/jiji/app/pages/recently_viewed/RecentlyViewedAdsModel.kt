/*
 * Loads recently viewed ads from local user history and passes them to the listing id provider's
 * post-processing for the recently viewed listing type.
 */
package ng.jiji.app.pages.recently_viewed

import javax.inject.Inject

import ng.jiji.analytics.impressions.IListingIdProvider
import ng.jiji.analytics.impressions.ListingType
import ng.jiji.app.storage.UserHistory
import ng.jiji.bl_entities.ad.AdItem
import ng.jiji.utils.interfaces.BaseResponse
import ng.jiji.utils.interfaces.Status

class RecentlyViewedAdsModel @Inject constructor(
    private val history: UserHistory,
    private val listingIdProvider: IListingIdProvider
) : IRecentlyViewedAdsModel
{
    override fun getRecentlyViewedAds(pageToLoad: Int, pageOffset: Int, adsPerPage: Int): BaseResponse<List<AdItem>> {
        // History is read with a fixed count of 24 starting at pageOffset.
        val savedAds = history.getLastViews(24, pageOffset)
        // Null or empty history yields an OK response carrying an empty list.
        if (!savedAds.isNullOrEmpty()) {
            // clear listing ids
            for (ad in savedAds) ad.setXListingID(null)
            return listingIdProvider.postProcessLocalListing(ListingType.RECENTLY_VIEWED, savedAds, pageToLoad, pageOffset)
        }
        return BaseResponse(emptyList(), Status.S_OK)
    }
}
