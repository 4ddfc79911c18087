/*
 * Sends the leads HTTP requests through the injected IApiHttpService. Each method builds an
 * HttpObjectRequest with a parser for its response type, sets a URL, starts it with the caller's
 * callback and returns an ICancellable that can stop it. First pages come from the URL builders.
 * The overloads that take nextUrl fetch a later page from a URL taken as given, such as
 * LeadsHandlingItemsResponse.nextUrl. Every call is a GET except processLeads, which POSTs a JSON
 * body.
 */
package ng.jiji.app.pages.profile_new.leads

import javax.inject.Inject

import ng.jiji.app.api.BaseActionApiResponseParser
import ng.jiji.app.api.URL
import ng.jiji.bl_entities.response.BaseActionApiResponse
import ng.jiji.networking.base.INetworkRequestCallback
import ng.jiji.networking.builder.HttpObjectRequest
import ng.jiji.networking.builder.IApiHttpService
import ng.jiji.utils.collections.Maps
import ng.jiji.utils.interfaces.ICancellable
import ng.jiji.utils.json.JSON

import org.json.JSONObject

class LeadsGateway @Inject constructor(private val apiService: IApiHttpService) : ILeadsGateway {

    override fun loadLeadsInfo(callback: INetworkRequestCallback<LeadsInfoResponse>): ICancellable {
        return HttpObjectRequest.withCustomParser(LeadsInfoParser)
            .url(URL.LEADS_INFO())
            .get()
            .start(apiService, callback)
    }

    /**
     * Uses the same endpoint as searchAdverts, but passes a null parameter map instead of a query.
     */
    override fun loadAdverts(callback: INetworkRequestCallback<LeadAdvertsResponse>): ICancellable {
        return HttpObjectRequest.withCustomParser(LeadAdvertsParser)
            .url(URL.LEAD_ADVERTS(null))
            .get()
            .start(apiService, callback)
    }

    override fun loadAdverts(
        nextUrl: String,
        callback: INetworkRequestCallback<LeadAdvertsResponse>
    ): ICancellable {
        // Each paged call has its own parser object, even though it builds the same response type
        // as the first-page parser.
        return HttpObjectRequest.withCustomParser(NextLeadAdvertsParser)
            .url(nextUrl)
            .get()
            .start(apiService, callback)
    }

    override fun searchAdverts(
        searchText: String,
        callback: INetworkRequestCallback<LeadAdvertsResponse>
    ): ICancellable {
        // The search text goes into a map under the "query" key for URL.LEAD_ADVERTS, so "phone"
        // gives {query=phone}.
        return HttpObjectRequest.withCustomParser(SearchAdvertsParser)
            .url(URL.LEAD_ADVERTS(Maps.newHashMap("query", searchText)))
            .get()
            .start(apiService, callback)
    }

    override fun loadAdvertLeads(
        advertId: Long,
        processedOnly: Boolean,
        callback: INetworkRequestCallback<AdvertLeadsResponse>
    ): ICancellable {
        // advertId and processedOnly go only into the URL builder; the body parser does not see
        // them.
        return HttpObjectRequest.withCustomParser(AdvertLeadsParser)
            .url(URL.ADVERT_LEADS(advertId, processedOnly))
            .get()
            .start(apiService, callback)
    }

    override fun loadMoreAdvertLeads(
        nextUrl: String,
        callback: INetworkRequestCallback<AdvertLeadsResponse>
    ): ICancellable {
        return HttpObjectRequest.withCustomParser(MoreAdvertLeadsParser)
            .url(nextUrl)
            .get()
            .start(apiService, callback)
    }

    override fun loadLeadsByType(
        type: Int,
        processedOnly: Boolean,
        callback: INetworkRequestCallback<LeadsHandlingItemsResponse>
    ): ICancellable {
        // The type code and processedOnly are passed unchanged to URL.LEADS_BY_TYPE.
        return HttpObjectRequest.withCustomParser(LeadsByTypeParser)
            .url(URL.LEADS_BY_TYPE(type, processedOnly))
            .get()
            .start(apiService, callback)
    }

    override fun loadMoreLeadsByType(
        nextUrl: String,
        callback: INetworkRequestCallback<LeadsHandlingItemsResponse>
    ): ICancellable {
        return HttpObjectRequest.withCustomParser(MoreLeadsByTypeParser)
            .url(nextUrl)
            .get()
            .start(apiService, callback)
    }

    override fun processLeads(
        notificationIds: LongArray,
        callback: INetworkRequestCallback<BaseActionApiResponse>
    ): ICancellable {
        // The ids become the value of "notifications_ids" through JSON.fromLongArray; for example,
        // longArrayOf(3, 7) is sent under that single key.
        val params = JSONObject().put("notifications_ids", JSON.fromLongArray(notificationIds))
        // A new BaseActionApiResponseParser is made on every call, unlike the shared parser
        // objects above.
        return HttpObjectRequest.withCustomParser(BaseActionApiResponseParser())
            .url(URL.PROCESS_LEADS())
            .post(params)
            .start(apiService, callback)
    }
}
