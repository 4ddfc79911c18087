package ng.jiji.app.analytics.listings

import javax.inject.Inject
import javax.inject.Singleton

import ng.jiji.analytics.impressions.IListingIdProvider
import ng.jiji.analytics.impressions.ListingType
import ng.jiji.app.api.URL
import ng.jiji.app.utils.AdvertPostProcessor
import ng.jiji.bl_entities.ad.AdItem
import ng.jiji.networking.base.INetworkRequestCallback
import ng.jiji.networking.builder.HttpObjectRequest
import ng.jiji.networking.builder.IApiHttpService
import ng.jiji.networking.http.HttpHeader
import ng.jiji.networking.parsers.IObjectParser
import ng.jiji.utils.dates.DateUtils
import ng.jiji.utils.interfaces.BaseResponse
import ng.jiji.utils.interfaces.ICancellable

import org.json.JSONObject

/**
 * Both overload pairs post the same listing log request to URL.LOG_LISTINGS. The response body is
 * never read; only the X-Listing-ID response header is used.
 */
@Singleton
class ListingIdProvider @Inject constructor(
        private val apiHttpService: IApiHttpService
) : IListingIdProvider {

    override fun provideListingId(
            listingType: ListingType,
            totalAds: Int,
            callback: INetworkRequestCallback<String>
    ): ICancellable = createListingIdRequest(listingType, totalAds).start(apiHttpService, callback)

    override fun provideListingId(listingType: ListingType, totalAds: Int): BaseResponse<String> =
            createListingIdRequest(listingType, totalAds).execute(apiHttpService)

    private fun createListingIdRequest(listingType: ListingType, totalAds: Int): HttpObjectRequest<String> {
        // The listing id arrives as a response header, so data is ignored. A null header list or
        // a missing header yields an empty id rather than null.
        val parser = object : IObjectParser<String> {
            override fun parse(data: String?, headers: List<HttpHeader>?): String {
                val header = headers?.firstOrNull { it.key.equals("X-Listing-ID", ignoreCase = true) }
                return header?.value ?: ""
            }
        }

        return HttpObjectRequest.withCustomParser(parser)
                .post(createRequestParams(listingType, totalAds))
                .url(URL.LOG_LISTINGS())
    }

    override fun postProcessLocalListing(
            listingType: ListingType,
            ads: List<AdItem?>,
            page: Int,
            adsCount: Int,
            callback: INetworkRequestCallback<List<AdItem>>
    ): ICancellable = createAdPostProcessorRequest(listingType, ads as List<AdItem>, page, adsCount)
        .start(apiHttpService, callback)

    override fun postProcessLocalListing(
            listingType: ListingType,
            ads: List<AdItem?>,
            page: Int,
            adsCount: Int
    ): BaseResponse<List<AdItem>> {
        return createAdPostProcessorRequest(listingType, ads as List<AdItem>, page, adsCount).execute(apiHttpService)
    }

    private fun createAdPostProcessorRequest(
            listingType: ListingType,
            ads: List<AdItem>,
            page: Int = 1,
            adsCount: Int = 0
    ): HttpObjectRequest<List<AdItem>> {
        // The ads are post-processed in place using the listing id from the header. The list
        // passed in is the one mutated and returned, so the caller's own list changes.
        val parser = object : IObjectParser<List<AdItem>> {
            override fun parse(data: String?, headers: List<HttpHeader>?): List<AdItem> {
                val listingId = headers?.firstOrNull { it.key.equals("X-Listing-ID", ignoreCase = true) }?.value
                val processor = AdvertPostProcessor(listingId ?: "")
                processor.postProcessAdvertList(ads)
                processor.fillListParams(ads, page, adsCount)
                return ads
            }
        }
        return HttpObjectRequest
                .withCustomParser(parser)
                .post(createRequestParams(listingType, ads.size))
                .url(URL.LOG_LISTINGS())
    }

    /**
     * utc_now is in seconds. listing_type is the enum constant's name, so renaming a ListingType
     * constant changes what the server receives.
     */
    private fun createRequestParams(listingType: ListingType, totalAds: Int): JSONObject =
            JSONObject()
                .put("utc_now", DateUtils.timeStampSeconds())
                .put("listing_type", listingType.name)
                .put("ads_amount", totalAds)
}
