/*
 * Model for the leads screen that joins remote requests with local storage. The remote methods
 * take the same parameters and callback types as those in ILeadsGateway and return a nullable
 * ICancellable. Stats are kept locally as ProfileLeadsStats. Adverts are converted to and from
 * lists of JSONObject so they can be stored and restored.
 */
package ng.jiji.app.pages.profile_new.leads

import ng.jiji.bl_entities.response.BaseActionApiResponse
import ng.jiji.networking.base.INetworkRequestCallback
import ng.jiji.utils.interfaces.ICancellable
import org.json.JSONObject

interface ILeadsModel {

	fun loadRemoteLeadsInfo(callback: INetworkRequestCallback<LeadsInfoResponse>): ICancellable?
	fun loadLocalStats(): ProfileLeadsStats?
	fun saveLocalStats(stats: ProfileLeadsStats)

	/**
	 * Rebuilds adverts from stored JSON objects; data may be null, yet a non-null collection is
	 * always returned.
	 */
	fun loadLocalAdverts(data: List<JSONObject>?): Collection<LeadAdvertInfo>
	/**
	 * Inverse of loadLocalAdverts: each advert becomes one JSON object, in list order.
	 */
	fun saveLocalAdverts(ads: List<LeadAdvertInfo>): List<JSONObject>

	fun searchRemoteAdverts(searchText: String, callback: INetworkRequestCallback<LeadAdvertsResponse>): ICancellable?
	fun loadRemoteAdverts(callback: INetworkRequestCallback<LeadAdvertsResponse>): ICancellable?
	fun loadMoreRemoteAdverts(nextUrl: String, callback: INetworkRequestCallback<LeadAdvertsResponse>): ICancellable?
	fun loadRemoteLeadsByType(type: Int, processedOnly: Boolean, callback: INetworkRequestCallback<LeadsHandlingItemsResponse>): ICancellable?
	fun loadRemoteAdvertLeads(advertId: Long, processedOnly: Boolean, callback: INetworkRequestCallback<AdvertLeadsResponse>): ICancellable?
	fun loadMoreRemoteLeadsByType(nextUrl: String, callback: INetworkRequestCallback<LeadsHandlingItemsResponse>): ICancellable?
	fun loadMoreRemoteAdvertLeads(nextUrl: String, callback: INetworkRequestCallback<AdvertLeadsResponse>): ICancellable?
	fun processLeads(notificationIds: LongArray, callback: INetworkRequestCallback<BaseActionApiResponse>): ICancellable?

}
