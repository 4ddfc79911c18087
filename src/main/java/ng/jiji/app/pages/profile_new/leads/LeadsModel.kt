/*
 * Gives the leads screens one entry point for leads data, passing network calls to the gateway and
 * keeping the stats in the cache. Remote leads info passes through a wrapping callback that stores
 * successful stats before the caller sees them, so loadLocalStats can later return them. Follow-up
 * page URLs go through fixApiHost first. Adverts are converted between JSON objects and
 * LeadAdvertInfo locally, without the cache.
 */
package ng.jiji.app.pages.profile_new.leads

import javax.inject.Inject
import ng.jiji.app.net.ApiPrefs
import ng.jiji.bl_entities.response.BaseActionApiResponse
import ng.jiji.networking.base.INetworkRequestCallback
import ng.jiji.networking.base.NetworkResponse
import ng.jiji.utils.interfaces.ICancellable
import org.json.JSONObject

class LeadsModel @Inject constructor(
        private val gateway: ILeadsGateway,
        private val cache: ILeadsCache
) : ILeadsModel {

    override fun loadRemoteLeadsInfo(callback: INetworkRequestCallback<LeadsInfoResponse>): ICancellable?
            = gateway.loadLeadsInfo(object : INetworkRequestCallback<LeadsInfoResponse> {
        // Saving before forwarding means the cache already holds the new stats when the caller's
        // onResult runs. Failed responses reach the caller without touching the cache.
        override fun onResult(response: NetworkResponse<LeadsInfoResponse>) {
            if (response.isSuccess)
                cache.saveStats(response.result.leadsStats)
            callback.onResult(response)
        }
    })

    override fun loadRemoteAdverts(callback: INetworkRequestCallback<LeadAdvertsResponse>): ICancellable?
            = gateway.loadAdverts(callback)

    override fun loadMoreRemoteAdverts(nextUrl: String, callback: INetworkRequestCallback<LeadAdvertsResponse>): ICancellable?
            = gateway.loadAdverts(fixApiHost(nextUrl), callback)


    override fun searchRemoteAdverts(searchText: String, callback: INetworkRequestCallback<LeadAdvertsResponse>): ICancellable?
            = gateway.searchAdverts(searchText, callback)

    /**
     * A null list yields an empty list. Otherwise each object is parsed in order, so the result
     * lines up with the input.
     */
    override fun loadLocalAdverts(data: List<JSONObject>?): Collection<LeadAdvertInfo> {
        if (data != null) {
            val adverts = mutableListOf<LeadAdvertInfo>()
            data.forEach { obj ->
                adverts.add(LeadAdvertsResponse.parseLeadAdvert(obj))
            }
            return adverts
        }
        return emptyList()
    }

    /**
     * This is the inverse of loadLocalAdverts and keeps the order of the adverts.
     */
    override fun saveLocalAdverts(ads: List<LeadAdvertInfo>): List<JSONObject> {
        val jsonArray = mutableListOf<JSONObject>()
        for (each in ads)
            jsonArray.add(LeadAdvertsResponse.toJSON(each))
        return jsonArray
    }

    override fun loadLocalStats(): ProfileLeadsStats?
            = cache.loadStats()

    override fun saveLocalStats(stats: ProfileLeadsStats)
            = cache.saveStats(stats)

    override fun loadRemoteAdvertLeads(advertId: Long, processedOnly: Boolean, callback: INetworkRequestCallback<AdvertLeadsResponse>): ICancellable?
            = gateway.loadAdvertLeads(advertId, processedOnly, callback)

    override fun loadMoreRemoteAdvertLeads(nextUrl: String, callback: INetworkRequestCallback<AdvertLeadsResponse>): ICancellable?
            = gateway.loadMoreAdvertLeads(fixApiHost(nextUrl), callback)


    override fun loadRemoteLeadsByType(type: Int, processedOnly: Boolean, callback: INetworkRequestCallback<LeadsHandlingItemsResponse>): ICancellable?
            = gateway.loadLeadsByType(type, processedOnly, callback)

    override fun loadMoreRemoteLeadsByType(nextUrl: String, callback: INetworkRequestCallback<LeadsHandlingItemsResponse>): ICancellable?
            = gateway.loadMoreLeadsByType(fixApiHost(nextUrl), callback)


    override fun processLeads(notificationIds: LongArray, callback: INetworkRequestCallback<BaseActionApiResponse>): ICancellable?
        = gateway.processLeads(notificationIds, callback)


    /**
     * Next-page URLs may be relative: "/items?page=2" becomes ApiPrefs.API_HOST followed by
     * "/items?page=2". Anything starting with "http", including "https", is used as given.
     */
    private fun fixApiHost(url: String): String = if (!url.startsWith("http"))
        ApiPrefs.API_HOST + url else url

}
