/*
 * Keeps a paged list of leads for one notification type, filtered to either new or processed
 * leads, and pushes it to the IView, loading pages through ILeadsModel. setInitialData restores
 * the list, counts, paging URL and filter from a PageRequest, and saveState writes them back under
 * the same keys. present shows that restored state at once and then starts a fresh reload. Every
 * reload cancels the pending task, clears the list and calls loadMoreLeadHandlingItems, whose
 * callback appends each page and corrects the filter counts once the last page arrives.
 * processLead opens a chat for the lead or dials the user.
 */
package ng.jiji.app.pages.profile.leads_handling

import javax.inject.Inject

import ng.jiji.app.api.PageRequest
import ng.jiji.app.api.RequestBuilder
import ng.jiji.app.common.page.base.view.IBasePageView
import ng.jiji.app.pages.profile.leads.ILeadsModel
import ng.jiji.app.pages.profile.leads.LeadType
import ng.jiji.app.pages.profile.leads.LeadsHandlingItemsResponse
import ng.jiji.app.pages.profile.leads.toLeadType
import ng.jiji.base.presenter.BasePresenter
import ng.jiji.bl_entities.response.BaseActionApiResponse
import ng.jiji.networking.base.INetworkRequestCallback
import ng.jiji.networking.base.NetworkResponse
import ng.jiji.utils.interfaces.ICancellable
import ng.jiji.utils.interfaces.Status
import ng.jiji.utils.json.intOrNull

import org.json.JSONObject

class LeadsHandlingPresenter @Inject constructor(
    view: LeadsHandlingPresenter.IView,
    private val model: ILeadsModel
) : BasePresenter<LeadsHandlingPresenter.IView>(view) {

    /**
     * Taken from the request id; it derives leadType and is the type passed when the first page is
     * requested.
     */
    private var notificationType: Int = 0
    private val leads = ArrayList<LeadHandlingItem>()
    private var newCount: Int? = null
    private var processedCount: Int? = null
    private var nextUrl: String? = null
    /**
     * Set false once a page comes back with a null or empty next URL; loadMoreLeadHandlingItems
     * does nothing while it is false.
     */
    private var hasMoreLeads: Boolean = true
    /**
     * Prevents overlapping page requests; cleared by the callback and by every reload.
     */
    private var isLoadingLeads: Boolean = false
    private var isProcessedLeadsOnly: Boolean = false
    private var leadsLoadingTask: ICancellable? = null
    var leadType: LeadType? = null

    fun setInitialData(request: PageRequest) {
        notificationType = request.id
        leadType = notificationType.toLeadType()
        // Entries that parseLead turns into null are dropped, and missing data gives an empty
        // list.
        leads.addAll(request.data?.mapNotNull { LeadsHandlingItemsResponse.parseLead(it) } ?: listOf())
        newCount = request.params?.intOrNull("new_count")
        processedCount = request.params?.intOrNull("processed_count")
        nextUrl = request.extraUrl
        hasMoreLeads = request.canFetchMore()
        // Only the exact extra "processed" selects processed leads; null or any other value means
        // new leads.
        isProcessedLeadsOnly = "processed" == request.extra
    }

    fun present() {
        view?.showLeads(leads)
        if (leads.isNotEmpty()) {
            // Scroll is restored only when there are restored rows to scroll to.
            view?.restoreScrollPosition()
        }
        view?.showFilterCounts(newCount, processedCount)
        view?.showCurrentLeadsFilter(isProcessedLeadsOnly);
        leadType?.let { type -> view?.showLeadType(type) }
        // The restored rows are discarded here and the list is reloaded from the first page.
        reloadLeadHandlingItems()
    }

    fun reloadLeadHandlingItems(showIntermediateEmptyState: Boolean = false) {
        // Cleared before loadMoreLeadHandlingItems runs below, otherwise a request still pending
        // would block the new first page.
        isLoadingLeads = false
        try {
            leadsLoadingTask?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        leads.clear()
        hasMoreLeads = true
        // A null nextUrl makes loadMoreLeadHandlingItems request the first page by type and
        // filter.
        nextUrl = null
        // On a filter switch, the old filter's rows are hidden while the new first page loads.
        if (showIntermediateEmptyState) {
            view?.showLeads(leads)
        }
        loadMoreLeadHandlingItems()
    }

    fun loadMoreLeadHandlingItems() {
        if (isLoadingLeads || !hasMoreLeads) return
        val callback = object : INetworkRequestCallback<LeadsHandlingItemsResponse> {
            override fun onResult(response: NetworkResponse<LeadsHandlingItemsResponse>) {
                isLoadingLeads = false
                // The loading flag is already cleared, so a finishing page only drops the result.
                if (isFinishing) return
                view?.showLoadingState(false)
                // The list and nextUrl stay as they were, so a later loadMoreLeadHandlingItems
                // retries the same page.
                if (response.status == Status.S_ERROR) {
                    view?.showLoadingError()
                    return
                }
                if (handleError(response.status, response.errorBody)) return
                nextUrl = response.result.nextUrl
                hasMoreLeads = !nextUrl.isNullOrEmpty()
                leads.addAll(response.result.leads)
                view.showLeads(leads)
                if (!hasMoreLeads) {
                    // all leads of the current filter are loaded, so its count is exact
                    val totalCount = if (processedCount != null && newCount != null) processedCount!! + newCount!! else null
                    val presentedCount = leads.size
                    if (isProcessedLeadsOnly) {
                        processedCount = presentedCount
                        if (totalCount != null) {
                            newCount = totalCount - presentedCount;
                        }
                    } else {
                        newCount = leads.size
                        if (totalCount != null) {
                            processedCount = totalCount - presentedCount;
                        }
                    }
                    view?.showFilterCounts(newCount, processedCount)
                }
                // Checked after the counts, so an empty filter still reports a count of zero.
                if (leads.isEmpty()) {
                    view.showEmptyState(isProcessedLeadsOnly)
                }
            }
        }
        isLoadingLeads = true
        view?.showLoadingState(true)
        // Later pages follow the server's next URL; the first page is built from notificationType
        // and the filter.
        leadsLoadingTask = if (nextUrl != null) {
            model.loadMoreRemoteLeadsByType(nextUrl!!, callback = callback)
        } else {
            model.loadRemoteLeadsByType(notificationType, isProcessedLeadsOnly, callback)
        }
    }

    fun saveState(request: PageRequest) {
        request.id = notificationType
        request.data = leads.map { LeadsHandlingItemsResponse.toJSON(it) }
        request.extraUrl = nextUrl
        request.setCanFetchMore(hasMoreLeads)
        request.extra = if (isProcessedLeadsOnly) "processed" else null
        // putOpt skips null values, so an unknown count is left out of params rather than stored.
        if (request.params == null) request.params = JSONObject()
        request.params!!
            .putOpt("new_count", newCount)
            .putOpt("processed_count", processedCount)
    }

    fun processLead(lead: LeadHandlingItem) {
        when (lead.lead.type) {
            // These types open a chat about the advert with that user; nothing happens if either
            // id is missing.
            LeadType.START_CHAT, LeadType.SAVE_AD_TO_FAV, LeadType.PHONE_VIEW -> {
                val advertId = lead.advert?.advertId
                val userId = lead.user?.userId
                if (advertId != null && userId != null) {
                    val postChatRequest = RequestBuilder.makeAdvertChat(
                        advertId, userId
                    )
                    view?.open(postChatRequest)
                }
            }

            LeadType.CALLBACK_REQUEST -> {
                // A lead shown under the new filter is reported as processed, and the response is
                // ignored. The list is not reloaded, and the user is dialled whether or not that
                // report was sent.
                if (!isProcessedLeadsOnly) {
                    lead.lead.notificationId?.let { leadId ->
                        model.processLeads(
                            leadIds = longArrayOf(leadId),
                            callback = object : INetworkRequestCallback<BaseActionApiResponse> {
                                override fun onResult(response: NetworkResponse<BaseActionApiResponse>) {}
                            }
                        )
                    }
                }
                lead.user?.phoneNumber?.let {
                    view?.callUser(phone = it)
                }
            }

            else -> {}
        }
    }

    /**
     * Changing the filter restarts paging from the first page and shows an empty list until it
     * arrives.
     */
    fun applyFilter(isProcessedOnly: Boolean) {
        isProcessedLeadsOnly = isProcessedOnly
        view?.showCurrentLeadsFilter(isProcessedLeadsOnly);
        reloadLeadHandlingItems(showIntermediateEmptyState = true);
    }

    interface IView : IBasePageView {

        fun showLeads(leads: List<LeadHandlingItem>)

        fun showLoadingState(isLoading: Boolean)

        fun showFilterCounts(newCount: Int?, processedCount: Int?)

        fun showLeadType(leadType: LeadType)

        fun showLoadingError()

        fun callUser(phone: String)

        fun showCurrentLeadsFilter(processedOnly: Boolean);

        fun showEmptyState(processedLeadsOnly: Boolean)

        fun restoreScrollPosition()
    }

}
