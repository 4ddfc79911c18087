/*
 * Holds the lead list and paging state for a single advert and loads pages through the leads
 * model. setInitialData and saveState move the same fields to and from a PageRequest, so the list
 * survives view recreation. present() shows the cached leads, then always starts a fresh reload.
 * Each page is appended to the list, and the next-page link decides whether more can be fetched.
 * Filter changes restart loading, and processLead turns a lead into a chat or a phone call.
 */
package ng.jiji.app.pages.profile_new.leads_advert

import javax.inject.Inject

import ng.jiji.app.api.PageRequest
import ng.jiji.app.api.RequestBuilder
import ng.jiji.app.common.page.base.view.IBasePageView
import ng.jiji.app.pages.profile_new.leads.AdvertLeadsResponse
import ng.jiji.app.pages.profile_new.leads.ILeadsModel
import ng.jiji.app.pages.profile_new.leads.LeadAdvertInfo
import ng.jiji.app.pages.profile_new.leads.LeadAdvertsResponse
import ng.jiji.app.pages.profile_new.leads.LeadType
import ng.jiji.base.presenter.BasePresenter
import ng.jiji.networking.base.INetworkRequestCallback
import ng.jiji.networking.base.NetworkResponse
import ng.jiji.utils.interfaces.ICancellable
import ng.jiji.utils.interfaces.Status

class AdvertLeadsPresenter @Inject constructor(
        view: AdvertLeadsPresenter.IView,
        private val model: ILeadsModel
) : BasePresenter<AdvertLeadsPresenter.IView>(view) {

    /**
     * Accumulates every page loaded since the last reload; the view is always given this same
     * list.
     */
    private val leads = ArrayList<AdvertLeadItem>()

    var ad: LeadAdvertInfo? = null

    private var isLoadingLeads = false
    private var hasMoreLeads = true
    /**
     * The "processed" extra in the request stands for true; any other value means new leads.
     */
    private var isProcessedLeadsOnly = false
    private var nextUrl: String? = null
    private var leadsLoadingTask: ICancellable? = null

    fun setInitialData(request: PageRequest) {
        request.params?.let {
            ad = LeadAdvertsResponse.parseLeadAdvert(it)
        }
        request.data?.let { data ->
            leads.addAll(data.mapNotNull { AdvertLeadsResponse.parseAdvertLead(it) })
        }

        nextUrl = request.extraUrl
        hasMoreLeads = request.canFetchMore()
        isProcessedLeadsOnly = "processed" == request.extra
    }

    fun present() {
        view?.showLeads(leads)
        if (leads.isNotEmpty()) {
            view?.restoreScrollPosition()
        }

        view?.showCurrentLeadsFilter(isProcessedLeadsOnly)
        view?.showAdvertInfo(ad)

        // With the default false, restored leads stay on screen until the first fresh page
        // replaces them.
        reloadAdvertLeads()
    }

    fun reloadAdvertLeads(showIntermediateEmptyState: Boolean = false) {
        hasMoreLeads = true
        nextUrl = null
        // Clearing the flag lets loadMoreAdvertLeads start at once, even if an earlier request was
        // still running; that request is cancelled below.
        isLoadingLeads = false
        leads.clear()

        // A failing cancel is only logged, so the reload still goes ahead.
        try {
            leadsLoadingTask?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (showIntermediateEmptyState) {
            view?.showLeads(leads)
        }

        loadMoreAdvertLeads()
    }

    fun loadMoreAdvertLeads() {
        // Prevents overlapping requests and stops after a response with no next link.
        if (isLoadingLeads || !hasMoreLeads) {
            return
        }
        // Without advert info nothing is requested and the loading state is never shown.
        val ad = ad ?: return
        val advertId = ad.advertId

        isLoadingLeads = true
        view?.showLoadingState(true)

        val callback: INetworkRequestCallback<AdvertLeadsResponse> = object : INetworkRequestCallback<AdvertLeadsResponse> {
            override fun onResult(response: NetworkResponse<AdvertLeadsResponse>) {
                // The flag is cleared before the isFinishing check, so the presenter is never left
                // stuck in a loading state.
                isLoadingLeads = false
                if (isFinishing) return

                view?.showLoadingState(false)

                // On S_ERROR, nextUrl is kept, so a retry asks for the same page again.
                if (response.status == Status.S_ERROR) {
                    view?.showLoadingError()
                } else if (!handleError(response.status, response.errorBody)) {
                    nextUrl = response.result.nextUrl
                    // A null or empty next link ends paging; for example, a last page with next
                    // link "" sets hasMoreLeads to false.
                    hasMoreLeads = !nextUrl.isNullOrEmpty()
                    leads.addAll(response.result.leads)
                    view.showLeads(leads)
                    // The empty message appears only when the whole accumulated list is empty, not
                    // just the latest page.
                    if (leads.isEmpty()) {
                        view.showEmptyState(isProcessedLeadsOnly)
                    }
                }
            }
        }

        // With no next link, the first page is requested by advert id and filter; later pages
        // follow the server's link.
        leadsLoadingTask = when {
            nextUrl != null -> model.loadMoreRemoteAdvertLeads(nextUrl!!, callback)
            else -> model.loadRemoteAdvertLeads(advertId, isProcessedLeadsOnly, callback)
        }
    }

    fun saveState(request: PageRequest) {
        request.params = ad?.let { LeadAdvertsResponse.toJSON(it) }
        request.data = leads.map { AdvertLeadsResponse.toJSON(it) }
        request.extraUrl = nextUrl
        request.setCanFetchMore(hasMoreLeads)
        request.extra = if (isProcessedLeadsOnly) "processed" else null
    }

    fun processLead(lead: AdvertLeadItem) {
        when (lead.type) {
            LeadType.START_CHAT,
            LeadType.SAVE_AD_TO_FAV,
            LeadType.PHONE_VIEW -> {
                val ad = ad ?: return
                val advertId = ad.advertId
                view?.open(RequestBuilder.makeAdvertChat(advertId, lead.user.userId))
            }
            // In the new-leads view, a callback request is first marked processed by notification
            // id, with the result ignored. The call is then placed, and it is skipped if the user
            // has no phone number.
            LeadType.CALLBACK_REQUEST -> {
                if (!isProcessedLeadsOnly) {
                    lead.notificationId?.let { id ->
                        model.processLeads(longArrayOf(id)) { /* do nothing */ }
                    }
                }
                view?.callUser(lead.user.phoneNumber ?: return)
            }
        }
    }

    /**
     * Passing true clears the shown list at once, so leads from the old filter are not mixed with
     * the new ones.
     */
    fun applyFilter(isProcessedOnly: Boolean) {
        isProcessedLeadsOnly = isProcessedOnly
        view?.showCurrentLeadsFilter(isProcessedLeadsOnly)
        reloadAdvertLeads(true)
    }

    interface IView : IBasePageView {

        fun showLeads(leads: List<AdvertLeadItem>)

        fun showEmptyState(processedLeads: Boolean)

        fun showLoadingState(isLoading: Boolean)

        fun showLoadingError()

        fun showCurrentLeadsFilter(processedOnly: Boolean)

        fun showAdvertInfo(ad: LeadAdvertInfo?)

        fun callUser(phoneNumber: String)

        fun restoreScrollPosition()

    }

}
