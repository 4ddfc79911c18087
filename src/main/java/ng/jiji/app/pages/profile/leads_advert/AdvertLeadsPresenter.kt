/*
 * Keeps the lead list for one advert and pages through it with ILeadsModel. setInitialData
 * restores the advert, the loaded leads, the next-page url and the filter from a PageRequest, and
 * saveState writes the same fields back in the same format. present shows what was restored and
 * then always starts a fresh reload. Each load either requests the first page by advert id and
 * filter or follows the stored next-page url, then appends the results to one shared list.
 * processLead opens a chat or places a call depending on the lead type, and applyFilter switches
 * between processed and new leads and reloads.
 */
package ng.jiji.app.pages.profile.leads_advert

import java.util.ArrayList

import javax.inject.Inject

import ng.jiji.app.api.PageRequest
import ng.jiji.app.api.RequestBuilder
import ng.jiji.app.common.page.base.view.IBasePageView
import ng.jiji.app.pages.profile.leads.AdvertLeadsResponse
import ng.jiji.app.pages.profile.leads.ILeadsModel
import ng.jiji.app.pages.profile.leads.LeadAdvertInfo
import ng.jiji.app.pages.profile.leads.LeadAdvertsResponse
import ng.jiji.app.pages.profile.leads.LeadType
import ng.jiji.base.presenter.BasePresenter
import ng.jiji.bl_entities.response.BaseActionApiResponse
import ng.jiji.networking.base.INetworkRequestCallback
import ng.jiji.networking.base.NetworkResponse
import ng.jiji.utils.interfaces.ICancellable
import ng.jiji.utils.interfaces.Status

class AdvertLeadsPresenter @Inject constructor(
        view: IView,
        private val model: ILeadsModel)
    : BasePresenter<AdvertLeadsPresenter.IView>(view) {

    /**
     * Read by the page for its title; while null, loadMoreAdvertLeads does nothing and chat leads
     * are ignored.
     */
    var ad: LeadAdvertInfo? = null

    private var isProcessedLeadsOnly: Boolean = false

    /**
     * Blocks overlapping loads; it is set when a request starts and cleared in its callback or by
     * a reload.
     */
    private var isLoadingLeads: Boolean = false
    private var leadsLoadingTask: ICancellable? = null
    /**
     * Null means the next request is the first page by advert id; otherwise that url is requested.
     */
    private var nextUrl: String? = null
    private var hasMoreLeads: Boolean = true
    /**
     * Accumulates leads across pages, and the same list object is passed to showLeads after every
     * change.
     */
    private val leads: MutableList<AdvertLeadItem> = ArrayList()

    // region api

    fun setInitialData(request: PageRequest) {
        val params = request.params
        if (params != null) {
            ad = LeadAdvertsResponse.parseLeadAdvert(params)
        }

        val data = request.data
        if (data != null) {
            // Entries that fail to parse are dropped rather than stopping the restore.
            val items = data.mapNotNull { AdvertLeadsResponse.parseAdvertLead(it) }
            leads.addAll(items)
        }

        nextUrl = request.extraUrl
        hasMoreLeads = request.canFetchMore()
        // Any other extra value, including null, selects new leads.
        isProcessedLeadsOnly = "processed" == request.extra
    }

    fun present() {
        view?.showLeads(leads)
        if (leads.isNotEmpty()) {
            view?.restoreScrollPosition()
        }
        view?.showCurrentLeadsFilter(isProcessedLeadsOnly)
        view?.showAdvertInfo(ad)

        // This runs even when leads were restored, so the restored list is replaced by fresh data;
        // with the default argument the view keeps showing the old rows until the first page
        // arrives.
        reloadAdvertLeads()
    }

    fun reloadAdvertLeads(showIntermediateEmptyState: Boolean = false) {
        hasMoreLeads = true
        nextUrl = null
        // Resetting the flag lets the new load start even while an earlier request is still
        // pending; the earlier task is then cancelled, and a failing cancel is only logged.
        isLoadingLeads = false
        leads.clear()

        try {
            leadsLoadingTask?.cancel()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // True shows the just-cleared list right away, as refresh and filter changes request.
        if (showIntermediateEmptyState) {
            view?.showLeads(leads)
        }
        loadMoreAdvertLeads()
    }

    fun loadMoreAdvertLeads() {
        // For example, a second scroll-to-end while a page is loading returns here, as does any
        // call after a page came back with no next url.
        if (isLoadingLeads || !hasMoreLeads) {
            return // nothing to load
        }

        val ad = this.ad
            ?: return // no data to load into

        val advertId = ad.advertId

        isLoadingLeads = true
        view?.showLoadingState(true)
        val callback = object : INetworkRequestCallback<AdvertLeadsResponse> {

            override fun onResult(response: NetworkResponse<AdvertLeadsResponse>) {
                // Cleared before the finishing check so a later call can load again.
                isLoadingLeads = false

                if (isFinishing()) {
                    return
                }

                view?.showLoadingState(false)

                // S_ERROR shows the view's loading error; other statuses go to handleError first,
                // which may consume them.
                if (response.status === Status.S_ERROR) {
                    view?.showLoadingError()
                    return
                }

                if (handleError(response.status, response.errorBody)) {
                    return // the error was handled in an internal way
                }

                nextUrl = response.result.nextUrl
                // An empty or null next url, e.g. "", sets hasMoreLeads to false, which stops
                // further pages.
                hasMoreLeads = !nextUrl.isNullOrEmpty()

                leads.addAll(response.result.leads)
                view.showLeads(leads)

                // The empty state shows only when the whole list is empty after appending, not
                // when one page is empty.
                if (leads.isEmpty()) {
                    view.showEmptyState(isProcessedLeadsOnly)
                }
            }
        }

        leadsLoadingTask = if (nextUrl != null) {
            model.loadMoreRemoteAdvertLeads(
                nextUrl!!,
                callback)
        } else {
            model.loadRemoteAdvertLeads(
                advertId,
                isProcessedLeadsOnly,
                callback)
        }
    }

    fun saveState(request: PageRequest) {
        // Params become null when there is no advert, so a restore leaves ad null.
        request.params = ad?.let { LeadAdvertsResponse.toJSON(it) }

        request.data = leads.map { AdvertLeadsResponse.toJSON(it) }
        request.extraUrl = nextUrl
        request.setCanFetchMore(hasMoreLeads)

        // Mirrors the check in setInitialData: only "processed" restores the processed filter.
        request.extra = if (isProcessedLeadsOnly) "processed" else null
    }

    // endregion


    // region lead handling

    fun processLead(lead: AdvertLeadItem) {
        when (lead.type) {
            // These lead types open a chat about this advert with the lead's user and need the
            // advert to be known.
            LeadType.START_CHAT,
            LeadType.SAVE_AD_TO_FAV,
            LeadType.PHONE_VIEW -> {
                val ad = this.ad ?: return
                val advertId = ad.advertId
                view?.open(RequestBuilder.makeAdvertChat(advertId, lead.user.userId))
            }
            LeadType.CALLBACK_REQUEST -> {
                // Only in the new-leads filter is the lead's notification marked as processed, and
                // the response is ignored; the phone call below happens in either filter when a
                // number exists.
                if (!isProcessedLeadsOnly) {
                    lead.notificationId?.let { notificationId ->
                        model.processLeads(
                            longArrayOf(notificationId),
                            object : INetworkRequestCallback<BaseActionApiResponse> {
                                override fun onResult(response: NetworkResponse<BaseActionApiResponse>) {
                                    // nothing to do here
                                }
                            })
                    }
                }

                lead.user.phoneNumber?.let {
                    view?.callUser(it)
                }
            }
            else -> {
            }
        }
    }

    fun applyFilter(isProcessedOnly: Boolean) {
        // The filter is set before reloading because the first-page request reads it.
        isProcessedLeadsOnly = isProcessedOnly
        view?.showCurrentLeadsFilter(isProcessedOnly)
        reloadAdvertLeads(true)
    }

    // endregion


    interface IView : IBasePageView {
        fun restoreScrollPosition()
        fun showLeads(leads: List<AdvertLeadItem>)
        fun showEmptyState(processedLeads: Boolean)
        fun showCurrentLeadsFilter(processedOnly: Boolean)
        fun showAdvertInfo(ad: LeadAdvertInfo?)
        /**
         * Called with true when a load starts and with false when its result arrives, before any
         * error handling.
         */
        fun showLoadingState(isLoading: Boolean)
        fun showLoadingError()
        fun callUser(phoneNumber: String)
    }
}
