/*
 * Declares how a listing id is obtained for a listing type and total ad count, and how a locally
 * built ad page is post-processed, each as a blocking call returning BaseResponse and as a
 * callback variant.
 */
package ng.jiji.analytics.impressions

import ng.jiji.bl_entities.ad.AdItem
import ng.jiji.networking.base.INetworkRequestCallback
import ng.jiji.utils.interfaces.BaseResponse
import ng.jiji.utils.interfaces.ICancellable

interface IListingIdProvider {

    fun provideListingId(
        listingType: ListingType,
        totalAds: Int
    ): BaseResponse<String>

    /**
     * Callback variant; the returned ICancellable lets the caller cancel the pending request.
     */
    fun provideListingId(
        listingType: ListingType,
        totalAds: Int,
        callback: INetworkRequestCallback<String>
    ): ICancellable

    fun postProcessLocalListing(
        listingType: ListingType,
        ads: List<AdItem?>,
        page: Int,
        adsCount: Int
    ): BaseResponse<List<AdItem>>

    fun postProcessLocalListing(
        listingType: ListingType,
        ads: List<AdItem?>,
        page: Int,
        adsCount: Int,
        callback: INetworkRequestCallback<List<AdItem>>
    ): ICancellable

}
