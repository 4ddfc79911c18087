/*
 * Drives a paged list of lead adverts and a lead-stats header for the profile leads page.
 * setInitialData restores a cached list and paging cursor from a PageRequest, and saveState writes
 * the same fields back. present shows that cached data first, then fetches fresh stats and reloads
 * adverts from the first page. The paging fields are shared by reloadAdverts, loadMoreAdverts and
 * its callback, and searchText both picks the model endpoint and is passed to the view as the
 * highlight.
 */
package ng.jiji.app.pages.profile.leads

import javax.inject.Inject

import ng.jiji.app.api.PageRequest
import ng.jiji.app.api.RequestBuilder
import ng.jiji.app.common.page.base.view.IBasePageView
import ng.jiji.base.presenter.BasePresenter
import ng.jiji.networking.base.INetworkRequestCallback
import ng.jiji.networking.base.NetworkResponse
import ng.jiji.utils.interfaces.ICancellable
import ng.jiji.utils.interfaces.Status
import ng.jiji.utils.texts.Strings

import org.json.JSONObject

class LeadsPresenter @Inject constructor(
    view: IView,
    private val model: ILeadsModel
) : BasePresenter<LeadsPresenter.IView>(view) {

    /**
     * Server cursor for the next page; null means the next request starts from the first page.
     */
    private var nextUrl: String? = null
    private var searchText: String? = null
    private var hasMoreAdverts: Boolean = true
    private val leadAdverts: MutableList<LeadAdvertInfo> = mutableListOf()

    private var advertsLoadTask: ICancellable? = null
    /**
     * Guard that keeps at most one page request in flight at a time.
     */
    private var isLoadingAdverts: Boolean = false

    interface IView : IBasePageView {
        fun showLeadsInfo(stats: ProfileLeadsStats, animated: Boolean = true)
        fun showLeadAdverts(leadAdverts: List<LeadAdvertInfo>, highlight: String?)
        fun showLoadingState(isLoading: Boolean)
        fun showLoadingError()
        fun restoreScrollPosition()
    }

    /**
     * Call before present so the restored list is shown instead of an empty one.
     */
    fun setInitialData(request: PageRequest) {
        leadAdverts.addAll(model.loadLocalAdverts(request.data))
        hasMoreAdverts = request.canFetchMore()
        nextUrl = request.extraUrl
        searchText = request.extra
    }

    fun present() {
        // load the stats
        model.loadLocalStats()?.let { view?.showLeadsInfo(it, false) }
        // display local data
        view?.showLeadAdverts(leadAdverts, searchText)
        // Scroll is only restored when there is cached data to scroll within.
        if (leadAdverts.isNotEmpty()) {
            // restore scroll position
            view?.restoreScrollPosition()
        }
        // load the stats
        loadLeadsStats()
        // load adverts
        reloadAdverts()
    }

    fun reloadAdverts() {
        nextUrl = null
        leadAdverts.clear()
        hasMoreAdverts = true
        // Cancel failures are printed and swallowed so the reset below still happens.
        try {
            advertsLoadTask?.cancel()
        } catch (err: Exception) {
            err.printStackTrace()
        }
        advertsLoadTask = null
        // Cleared here so the cancelled request cannot block the loadMoreAdverts call below.
        isLoadingAdverts = false

        loadMoreAdverts()
    }

    fun loadMoreAdverts() {
        if (!hasMoreAdverts || isLoadingAdverts) return
        isLoadingAdverts = true
        view?.showLoadingState(true)

        val callback = object : INetworkRequestCallback<LeadAdvertsResponse> {
            override fun onResult(response: NetworkResponse<LeadAdvertsResponse>) {
                // Cleared before the isFinishing check so the flag never stays set after a
                // response.
                isLoadingAdverts = false
                if (isFinishing) return
                view?.showLoadingState(false)
                if (handleError(response.status, response.errorBody)) return
                nextUrl = response.result.nextUrl
                // A null or empty cursor ends paging, so later loadMoreAdverts calls return early.
                hasMoreAdverts = !nextUrl.isNullOrEmpty()
                leadAdverts.addAll(response.result.adverts)
                view?.showLeadAdverts(leadAdverts, searchText)
            }
        }
        // The cursor takes priority, so later pages of a search still follow nextUrl. With
        // searchText "car" and nextUrl null, the first page comes from searchRemoteAdverts("car").
        // The assignment inside let yields Unit, which is non-null, so the later branches run only
        // when their left side is null.
        nextUrl?.let { url ->
            advertsLoadTask = model.loadMoreRemoteAdverts(url, callback)
        } ?: searchText?.let { query ->
            advertsLoadTask = model.searchRemoteAdverts(query, callback)
        } ?: run {
            advertsLoadTask = model.loadRemoteAdverts(callback)
        }
    }

    /**
     * This request is neither stored nor cancelled; a repeated call starts another one.
     */
    fun loadLeadsStats() {
        model.loadRemoteLeadsInfo(object : INetworkRequestCallback<LeadsInfoResponse> {
            override fun onResult(response: NetworkResponse<LeadsInfoResponse>) {
                if (handleError(response.status, response.errorBody)) return
                view?.showLeadsInfo(response.result.leadsStats)
            }
        })
    }

    fun saveState(request: PageRequest) {
        request.data = model.saveLocalAdverts(leadAdverts)
        request.setCanFetchMore(hasMoreAdverts)
        request.extraUrl = nextUrl
        request.extra = searchText
    }

    /**
     * Returns true when the error is handled here; S_ERROR shows the error view unless the page is
     * finishing, and other statuses go to the base handling.
     */
    override fun handleError(status: Status?, error: JSONObject?): Boolean {
        if (status == Status.S_ERROR) {
            if (!isFinishing) {
                view?.showLoadingError()
            }
            return true
        }
        return super.handleError(status, error)
    }

    fun applySearchFilter(query: String?, delayed: Boolean = false) {
        searchText = if (query.isNullOrBlank()) null else query
        // Instant local filter over already loaded adverts, matching titles case-insensitively; a
        // null query shows the full list.
        val filtered: List<LeadAdvertInfo> = query?.let { q ->
            leadAdverts.filter { it.advertTitle.contains(q, true) }
        } ?: leadAdverts
        view?.showLeadAdverts(filtered, searchText)
        // Debounce: after one second the filter is re-applied without delay, which reloads from
        // the server, only if the text has not changed. Typing "ca" then "car" within a second
        // makes the "ca" check fail, so only "car" reaches the server.
        if (delayed) {
            // The stored form is compared, so blank text matches the null it is stored as.
            val postedText = searchText
            handler.postDelayed({
                if (!isFinishing && Strings.compare(searchText, postedText, true)) {
                    applySearchFilter(searchText)
                }
            }, 1000L)
        } else {
            reloadAdverts()
        }
    }

    fun openLeadByType(leadType: LeadType, leadStats: LeadStats?) {
        // Null when no stats are given. For totalCount 10 and newCount 3, this gives new_count 3
        // and processed_count 7.
        val signParams =
            leadStats?.let { lds ->
                JSONObject()
                    .put("new_count", lds.newCount)
                    .put("processed_count", lds.totalCount - lds.newCount)
            }
        val request = when (leadType) {
            LeadType.CALLBACK_REQUEST ->
                RequestBuilder.makeLeadsByType(58, signParams)

            // Chat leads open the messages page and do not use signParams.
            LeadType.START_CHAT ->
                RequestBuilder.makeUserMessages()

            LeadType.SAVE_AD_TO_FAV ->
                RequestBuilder.makeLeadsByType(67, signParams)

            LeadType.PHONE_VIEW ->
                RequestBuilder.makeLeadsByType(56, signParams)
        }
        view?.open(request)
    }

}
