/*
 * Declares the network calls behind the leads screen: the leads summary, advert lists with search
 * and paging, leads per type or per advert, and marking leads as processed. Each call reports its
 * outcome through an INetworkRequestCallback and returns a nullable ICancellable that the caller
 * can use to cancel the request. The paging overloads take a next-page URL, such as
 * LeadAdvertsResponse.nextUrl from an earlier page, instead of the original query parameters.
 */
package ng.jiji.app.pages.profile_new.leads

import ng.jiji.bl_entities.response.BaseActionApiResponse
import ng.jiji.networking.base.INetworkRequestCallback
import ng.jiji.utils.interfaces.ICancellable

interface ILeadsGateway {

	fun loadLeadsInfo(callback: INetworkRequestCallback<LeadsInfoResponse>): ICancellable?
	fun searchAdverts(searchText: String, callback: INetworkRequestCallback<LeadAdvertsResponse>): ICancellable?
	fun loadAdverts(callback: INetworkRequestCallback<LeadAdvertsResponse>): ICancellable?
	fun loadAdverts(nextUrl: String, callback: INetworkRequestCallback<LeadAdvertsResponse>): ICancellable?
	fun loadLeadsByType(type: Int, processedOnly: Boolean, callback: INetworkRequestCallback<LeadsHandlingItemsResponse>): ICancellable?
	fun loadAdvertLeads(advertId: Long, processedOnly: Boolean, callback: INetworkRequestCallback<AdvertLeadsResponse>): ICancellable?
	fun loadMoreLeadsByType(nextUrl: String, callback: INetworkRequestCallback<LeadsHandlingItemsResponse>): ICancellable?
	fun loadMoreAdvertLeads(nextUrl: String, callback: INetworkRequestCallback<AdvertLeadsResponse>): ICancellable?
	fun processLeads(notificationIds: LongArray, callback: INetworkRequestCallback<BaseActionApiResponse>): ICancellable?

}
