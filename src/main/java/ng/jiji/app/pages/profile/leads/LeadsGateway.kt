/*
 * Issues the leads HTTP calls through the injected IApiHttpService. Each method builds an
 * HttpObjectRequest whose parser wraps the body in a JSONObject and then in the matching response
 * type. It sets the URL and starts the request with the caller's callback, returning an
 * ICancellable. Paired methods split first pages, whose URLs come from URL helpers, from follow-up
 * pages, which use a caller-supplied nextUrl. Every call is a GET except processLeads, which POSTs
 * a JSON body.
 */
package ng.jiji.app.pages.profile.leads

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

class LeadsGateway @Inject constructor(
  private val apiService: IApiHttpService
) : ILeadsGateway {

  override fun loadLeadsInfo(callback: INetworkRequestCallback<LeadsInfoResponse>): ICancellable {
    // The result of url() is cast back to the typed request so that start() delivers a
    // LeadsInfoResponse to the callback.
    return ((HttpObjectRequest.withCustomParser { json, _ ->
      LeadsInfoResponse(JSONObject(json))
    }).url(URL.LEADS_INFO()) as HttpObjectRequest<LeadsInfoResponse>).get()
      .start(apiService, callback)
  }

  override fun loadAdverts(callback: INetworkRequestCallback<LeadAdvertsResponse>): ICancellable {
    // Passes null parameters, unlike searchAdverts, which supplies a query map to the same URL
    // helper.
    return ((HttpObjectRequest.withCustomParser { json, _ ->
      LeadAdvertsResponse(JSONObject(json))
    }).url(URL.LEAD_ADVERTS(null)) as HttpObjectRequest<LeadAdvertsResponse>).get()
      .start(apiService, callback)
  }

  /**
   * nextUrl is used as the request URL exactly as given, with no parameters added.
   */
  override fun loadAdverts(
    nextUrl: String,
    callback: INetworkRequestCallback<LeadAdvertsResponse>
  ): ICancellable {
    return ((HttpObjectRequest.withCustomParser { json, _ ->
      LeadAdvertsResponse(JSONObject(json))
    }).url(nextUrl) as HttpObjectRequest<LeadAdvertsResponse>).get()
      .start(apiService, callback)
  }

  override fun searchAdverts(
    searchText: String,
    callback: INetworkRequestCallback<LeadAdvertsResponse>
  ): ICancellable {
    // The search text becomes the single "query" parameter of the adverts URL.
    val parameters = Maps.newHashMap<String, String>("query", searchText)
    return ((HttpObjectRequest.withCustomParser { json, _ ->
      LeadAdvertsResponse(JSONObject(json))
    }).url(URL.LEAD_ADVERTS(parameters)) as HttpObjectRequest<LeadAdvertsResponse>).get()
      .start(apiService, callback)
  }

  override fun loadAdvertLeads(
    advertId: Long,
    processedOnly: Boolean,
    callback: INetworkRequestCallback<AdvertLeadsResponse>
  ): ICancellable {
    // The advert id and the processedOnly flag both go into the URL builder. Later pages come
    // through loadMoreAdvertLeads.
    return ((HttpObjectRequest.withCustomParser { json, _ ->
      AdvertLeadsResponse(JSONObject(json))
    }).url(URL.ADVERT_LEADS(advertId, processedOnly)) as HttpObjectRequest<AdvertLeadsResponse>).get()
      .start(apiService, callback)
  }

  override fun loadMoreAdvertLeads(
    nextUrl: String,
    callback: INetworkRequestCallback<AdvertLeadsResponse>
  ): ICancellable {
    return ((HttpObjectRequest.withCustomParser { json, _ ->
      AdvertLeadsResponse(JSONObject(json))
    }).url(nextUrl) as HttpObjectRequest<AdvertLeadsResponse>).get()
      .start(apiService, callback)
  }

  override fun loadLeadsByType(
    type: Int,
    processedOnly: Boolean,
    callback: INetworkRequestCallback<LeadsHandlingItemsResponse>
  ): ICancellable {
    // Follows the same pattern as loadAdvertLeads, but is keyed by a lead type and parsed into
    // LeadsHandlingItemsResponse.
    return ((HttpObjectRequest.withCustomParser { json, _ ->
      LeadsHandlingItemsResponse(JSONObject(json))
    }).url(URL.LEADS_BY_TYPE(type, processedOnly)) as HttpObjectRequest<LeadsHandlingItemsResponse>).get()
      .start(apiService, callback)
  }

  override fun loadMoreLeadsByType(
    nextUrl: String,
    callback: INetworkRequestCallback<LeadsHandlingItemsResponse>
  ): ICancellable {
    return ((HttpObjectRequest.withCustomParser { json, _ ->
      LeadsHandlingItemsResponse(JSONObject(json))
    }).url(nextUrl) as HttpObjectRequest<LeadsHandlingItemsResponse>).get()
      .start(apiService, callback)
  }

  override fun processLeads(
    notificationIds: LongArray,
    callback: INetworkRequestCallback<BaseActionApiResponse>
  ): ICancellable {
    // Unlike the loaders, this POSTs the ids under the "notifications_ids" key of a JSON body. It
    // parses the reply with BaseActionApiResponseParser instead of a lambda.
    val request: HttpObjectRequest<BaseActionApiResponse> = HttpObjectRequest.withCustomParser(BaseActionApiResponseParser())
      .url(URL.PROCESS_LEADS())
      .post(JSONObject().put("notifications_ids", JSON.fromLongArray(notificationIds)))
    return request.start(apiService, callback)
  }

}
