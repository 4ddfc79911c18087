/*
 * Gives the leads screens one entry point for lead stats, adverts and per-advert or per-type lead
 * lists, mostly by handing requests to the gateway and returning its cancellable handle. Loading
 * leads info also refreshes the stats cache before the caller hears back. Every "load more" call
 * passes the next-page URL through fixApiHost first. Adverts are not kept in the cache; they are
 * converted to and from JSONObject lists for the caller to store.
 */
package ng.jiji.app.pages.profile.leads

import ng.jiji.app.net.ApiPrefs
import ng.jiji.bl_entities.response.BaseActionApiResponse
import ng.jiji.networking.base.INetworkRequestCallback
import ng.jiji.networking.base.NetworkResponse
import ng.jiji.utils.interfaces.ICancellable
import org.json.JSONObject
import javax.inject.Inject

class LeadsModel @Inject constructor(
	private val gateway: ILeadsGateway,
	private val cache: ILeadsCache
) : ILeadsModel {

	override fun loadRemoteLeadsInfo(callback: INetworkRequestCallback<LeadsInfoResponse>): ICancellable {
		// Wraps the caller's callback so stats are cached before the result is forwarded. A failed
		// result leaves the cache unchanged and is still passed on.
		return gateway.loadLeadsInfo(object : INetworkRequestCallback<LeadsInfoResponse> {
			override fun onResult(result: NetworkResponse<LeadsInfoResponse>) {
				if (result.isSuccess) {
					cache.saveStats(result.result.leadsStats)
				}
				callback.onResult(result)
			}
		})
	}

	override fun loadRemoteAdverts(callback: INetworkRequestCallback<LeadAdvertsResponse>): ICancellable {
		return gateway.loadAdverts(callback)
	}

	override fun loadMoreRemoteAdverts(
		nextUrl: String,
		callback: INetworkRequestCallback<LeadAdvertsResponse>
	): ICancellable {
		// Next-page URLs may come back relative, so they are made absolute before the gateway uses
		// them.
		return gateway.loadAdverts(fixApiHost(nextUrl), callback)
	}

	override fun searchRemoteAdverts(
		searchText: String,
		callback: INetworkRequestCallback<LeadAdvertsResponse>
	): ICancellable {
		return gateway.searchAdverts(searchText, callback)
	}

	/**
	 * A null list gives an empty result; each JSON object is parsed in order.
	 */
	override fun loadLocalAdverts(data: List<JSONObject>?): Collection<LeadAdvertInfo> {
		val list: MutableList<LeadAdvertInfo> = mutableListOf()
		data?.forEach { list.add(LeadAdvertsResponse.parseLeadAdvert(it)) }
		return list
	}

	/**
	 * Mirrors loadLocalAdverts, turning each advert back into JSON in the same order.
	 */
	override fun saveLocalAdverts(ads: MutableList<LeadAdvertInfo>): List<JSONObject> {
		val list: MutableList<JSONObject> = mutableListOf()
		ads.forEach { list.add(LeadAdvertsResponse.toJSON(it)) }
		return list
	}

	override fun loadLocalStats(): ProfileLeadsStats? {
		return cache.loadStats()
	}

	override fun saveLocalStats(stats: ProfileLeadsStats) {
		cache.saveStats(stats)
	}

	override fun loadRemoteAdvertLeads(
		advertId: Long,
		processedOnly: Boolean,
		callback: INetworkRequestCallback<AdvertLeadsResponse>
	): ICancellable {
		return gateway.loadAdvertLeads(advertId, processedOnly, callback)
	}

	override fun loadMoreRemoteAdvertLeads(
		nextUrl: String,
		callback: INetworkRequestCallback<AdvertLeadsResponse>
	): ICancellable {
		return gateway.loadMoreAdvertLeads(fixApiHost(nextUrl), callback)
	}

	override fun loadRemoteLeadsByType(
		type: Int,
		processedOnly: Boolean,
		callback: INetworkRequestCallback<LeadsHandlingItemsResponse>
	): ICancellable {
		return gateway.loadLeadsByType(type, processedOnly, callback)
	}

	override fun loadMoreRemoteLeadsByType(
		nextUrl: String,
		callback: INetworkRequestCallback<LeadsHandlingItemsResponse>
	): ICancellable {
		return gateway.loadMoreLeadsByType(fixApiHost(nextUrl), callback)
	}

	override fun processLeads(
		notificationIds: LongArray,
		callback: INetworkRequestCallback<BaseActionApiResponse>
	): ICancellable {
		return gateway.processLeads(notificationIds, callback)
	}

	// Prefixes relative URLs with the API host.
	private fun fixApiHost(url: String): String {
		// Anything starting with "http", including "https", is kept as is. Otherwise the host is
		// prepended with no separator added, so "/leads?page=2" becomes API_HOST followed by
		// "/leads?page=2".
		if (url.startsWith("http")) return url
		return ApiPrefs.API_HOST + url
	}
}
