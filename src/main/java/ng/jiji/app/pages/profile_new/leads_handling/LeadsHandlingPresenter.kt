/*
 * Keeps a paged list of leads for one notification type, filtered to either new or processed
 * leads, and pushes it to the view. setInitialData restores the list, counts, next-page URL and
 * filter from a PageRequest. present shows that cached state and then starts a fresh reload, and
 * saveState writes the same fields back so the page can be rebuilt. Every load goes through
 * loadMoreLeadHandlingItems. It asks the model for the first page by type, or for the stored next
 * URL, appends the results and, once no next URL is left, recomputes the new and processed counts.
 */
package ng.jiji.app.pages.profile_new.leads_handling

import javax.inject.Inject

import ng.jiji.app.api.PageRequest
import ng.jiji.app.api.RequestBuilder
import ng.jiji.app.common.page.base.view.IBasePageView
import ng.jiji.app.pages.profile_new.leads.ILeadsModel
import ng.jiji.app.pages.profile_new.leads.LeadType
import ng.jiji.app.pages.profile_new.leads.LeadsHandlingItemsResponse
import ng.jiji.app.pages.profile_new.leads.toLeadType
import ng.jiji.base.presenter.BasePresenter
import ng.jiji.bl_entities.response.BaseActionApiResponse
import ng.jiji.networking.base.INetworkRequestCallback
import ng.jiji.networking.base.NetworkResponse
import ng.jiji.utils.interfaces.ICancellable
import ng.jiji.utils.interfaces.Status
import ng.jiji.utils.json.intOrNull

import org.json.JSONObject

class LeadsHandlingPresenter @Inject constructor(
        view: IView,
        private val model: ILeadsModel
) : BasePresenter<LeadsHandlingPresenter.IView>(view) {

    interface IView : IBasePageView {
        fun showLeads(leads: List<LeadHandlingItem>)
        fun showFilterCounts(newCount: Int?, processedCount: Int?)
        fun showLoadingState(isLoading: Boolean)
        fun showLoadingError()
        fun showLeadType(leadType: LeadType)
        fun showEmptyState(processedLeadsOnly: Boolean)
        fun callUser(phone: String)
        fun showCurrentLeadsFilter(processedOnly: Boolean)
        fun restoreScrollPosition()
    }

    /**
     * Pages in the order they were loaded. The list is cleared on every reload, and the same list
     * object is passed to the view each time.
     */
    private val leads = mutableListOf<LeadHandlingItem>()
    private var nextUrl: String? = null
    /**
     * Starts true so the first load is allowed. A response with no next URL sets it to false.
     */
    private var hasMoreLeads: Boolean = true
    /**
     * Both counts stay null until they are read from the request params or computed after the last
     * page loads.
     */
    private var newCount: Int? = null
    private var processedCount: Int? = null
    private var isProcessedLeadsOnly: Boolean = false
    /**
     * Taken from request.id and sent as the type when the first page is requested.
     */
    private var notificationType: Int = 0
    var leadType: LeadType? = null
    /**
     * Blocks a second request from starting while one is still waiting for its result.
     */
    private var isLoadingLeads: Boolean = false
    private var leadsLoadingTask: ICancellable? = null

    fun setInitialData(request: PageRequest) {
        notificationType = request.id
        leadType = toLeadType(notificationType)
        // Saved entries that parseLead cannot turn into a lead are dropped.
        request.data?.mapNotNull { LeadsHandlingItemsResponse.parseLead(it) }?.let { this.leads.addAll(it) }
        newCount = request.params?.intOrNull("new_count")
        processedCount = request.params?.intOrNull("processed_count")
        nextUrl = request.extraUrl
        hasMoreLeads = request.canFetchMore()
        // Only the exact string "processed" selects the processed filter. Any other value,
        // including null, means new leads.
        isProcessedLeadsOnly = "processed" == request.extra
    }

    fun present() {
        view?.showLeads(leads)
        if (leads.isNotEmpty()) view?.restoreScrollPosition()

        view?.showFilterCounts(newCount, processedCount)
        view?.showCurrentLeadsFilter(isProcessedLeadsOnly)

        leadType?.let { view?.showLeadType(it) }
        // Runs even when cached leads were restored, so fresh data replaces the restored list.
        reloadLeadHandlingItems()
    }

    fun reloadLeadHandlingItems(showIntermediateEmptyState: Boolean = false) {
        // The flag is cleared and the pending task cancelled so the load below can start at once.
        // An exception from cancel is printed and ignored.
        isLoadingLeads = false
        try { leadsLoadingTask?.cancel() } catch (e: Exception) { e.printStackTrace() }
        leads.clear()
        hasMoreLeads = true
        nextUrl = null
        // When requested, the view shows the cleared list right away instead of the old filter's
        // leads.
        if (showIntermediateEmptyState) view?.showLeads(leads)
        loadMoreLeadHandlingItems()
    }

    fun loadMoreLeadHandlingItems() {
        val callback: INetworkRequestCallback<LeadsHandlingItemsResponse> =
                object : INetworkRequestCallback<LeadsHandlingItemsResponse> {
                    override fun onResult(response: NetworkResponse<LeadsHandlingItemsResponse>) {
                        isLoadingLeads = false
                        if (isFinishing) return
                        view?.showLoadingState(false)
                        // S_ERROR is shown as a loading error. Other statuses go to handleError,
                        // and processing stops when it returns true.
                        if (response.status == Status.S_ERROR) {
                            view?.showLoadingError()
                            return
                        }
                        if (handleError(response.status, response.errorBody)) return

                        nextUrl = response.result.nextUrl
                        // An empty next URL counts as the last page, the same as null.
                        hasMoreLeads = !nextUrl.isNullOrEmpty()

                        leads.addAll(response.result.leads)
                        view.showLeads(leads)

                        if (!hasMoreLeads) {
                            // Update new/processed leads count
                            val totalCount = processedCount?.let { newCount?.plus(it) }
                            val currentCount = leads.size
                            if (isProcessedLeadsOnly) {
                                processedCount = currentCount
                                if (totalCount != null) newCount = totalCount - currentCount
                            } else {
                                newCount = leads.size
                                if (totalCount != null) processedCount = totalCount - currentCount
                            }
                            view?.showFilterCounts(newCount, processedCount)
                        }
                        // Runs after any successful response that leaves the list empty, not only
                        // the last page.
                        if (leads.isEmpty()) view.showEmptyState(isProcessedLeadsOnly)
                    }
                }

        // Calls made while a request is pending, or after the last page, do nothing.
        if (!isLoadingLeads && hasMoreLeads) {
            isLoadingLeads = true
            view?.showLoadingState(true)

            // With no next URL, the first page is requested by type and the current filter.
            nextUrl?.also {
                leadsLoadingTask = model.loadMoreRemoteLeadsByType(it, callback)
            } ?: run {
                leadsLoadingTask = model.loadRemoteLeadsByType(notificationType, isProcessedLeadsOnly, callback)
            }
        }
    }

    fun saveState(request: PageRequest) {
        request.id = notificationType
        // Leads are stored as JSON so that setInitialData can parse them back with parseLead.
        request.data = leads.mapTo(ArrayList(leads.size)) { LeadsHandlingItemsResponse.toJSON(it) }
        request.extraUrl = nextUrl
        request.setCanFetchMore(hasMoreLeads)
        request.extra = if (isProcessedLeadsOnly) "processed" else null
        val params: JSONObject? = request.params
        (params ?: JSONObject().also { request.params = it }).apply {
            putOpt("new_count", newCount)
            putOpt("processed_count", processedCount)
        }
    }

    fun processLead(lead: LeadHandlingItem) {
        when (lead.lead.type) {
            LeadType.START_CHAT,
            LeadType.SAVE_AD_TO_FAV,
            LeadType.PHONE_VIEW -> {
                // A chat needs both the advert id and the user id. If either is missing, the
                // method returns without doing anything.
                val advertId = lead.advert?.advertId ?: return
                val userId = lead.user?.userId ?: return
                view?.open(RequestBuilder.makeAdvertChat(advertId, userId))
            }
            LeadType.CALLBACK_REQUEST -> {
                // The notification is marked processed only while viewing new leads. The result is
                // ignored, and the local list and counts are not updated.
                if (!isProcessedLeadsOnly) lead.lead.notificationId?.also { notificationId ->
                    model.processLeads(
                            notificationIds = longArrayOf(notificationId),
                            callback = object : INetworkRequestCallback<BaseActionApiResponse> {
                                override fun onResult(response: NetworkResponse<BaseActionApiResponse>) {
                                    // Do nothing
                                }
                            }
                    )
                }
                // The call is placed even if the lead had no notification id.
                lead.user?.phoneNumber?.also {
                    view?.callUser(it)
                }
            }
            else -> {}
        }
    }

    fun applyFilter(isProcessedOnly: Boolean) {
        isProcessedLeadsOnly = isProcessedOnly
        view?.showCurrentLeadsFilter(isProcessedOnly)
        // Passing true clears the previous filter's leads from the screen before the new ones
        // load.
        reloadLeadHandlingItems(true)
    }

}
