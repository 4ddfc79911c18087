package ng.jiji.app.pages.profile_new.leads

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

/**
 * Pages through lead adverts; the list, paging state and search text survive recreation through
 * saveState and setInitialData.
 */
class LeadsPresenter @Inject
constructor(
    view: IView, private val model: ILeadsModel
) : BasePresenter<LeadsPresenter.IView>(view) {

    private val leadAdverts: MutableList<LeadAdvertInfo> = ArrayList()
    private var isLoadingAdverts = false
    private var nextUrl: String? = null
    private var hasMoreAdverts = true
    private var advertsLoadTask: ICancellable? = null
    private var searchText: String? = null

    fun setInitialData(request: PageRequest) {
        leadAdverts.addAll(model.loadLocalAdverts(request.data))
        hasMoreAdverts = request.canFetchMore()
        nextUrl = request.extraUrl
        searchText = request.extra
    }

    fun present() {
        val leadsInfo = model.loadLocalStats()
        if (leadsInfo != null) view?.showLeadsInfo(leadsInfo, false)
        view?.showLeadAdverts(leadAdverts, searchText)
        // Scroll is restored only when saved adverts were shown.
        if (!leadAdverts.isEmpty()) view?.restoreScrollPosition()
        loadLeadsStats()
        // This clears the restored list and fetches the first page again, so saved adverts are
        // only shown until the server responds.
        reloadAdverts()
    }

    fun reloadAdverts() {
        nextUrl = null
        leadAdverts.clear()
        hasMoreAdverts = true

        try {
            // A cancelled task may never call back, so isLoadingAdverts is cleared below;
            // otherwise loadMoreAdverts would return early forever.
            if (advertsLoadTask != null) advertsLoadTask!!.cancel()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        advertsLoadTask = null
        isLoadingAdverts = false
        loadMoreAdverts()
    }

    fun loadMoreAdverts() {
        // Stops duplicate requests while one is running, and stops paging once the last page has
        // arrived.
        if (!hasMoreAdverts || isLoadingAdverts) return

        isLoadingAdverts = true
        view?.showLoadingState(true)
        val callback: INetworkRequestCallback<LeadAdvertsResponse> =
            object : INetworkRequestCallback<LeadAdvertsResponse> {
                override fun onResult(response: NetworkResponse<LeadAdvertsResponse>) {
                    // Cleared before the isFinishing check so the flag is never left set.
                    isLoadingAdverts = false
                    if (isFinishing) return
                    view?.showLoadingState(false)
                    if (handleError(response.status, response.errorBody)) return
                    nextUrl = response.result.nextUrl
                    // A missing or empty next URL marks the last page.
                    hasMoreAdverts = !nextUrl.isNullOrEmpty()
                    leadAdverts.addAll(response.result.adverts)
                    view?.showLeadAdverts(leadAdverts, searchText)
                }

            }

        val url = nextUrl
        val text = searchText
        // Order matters: a saved next-page URL wins, then search, then the unfiltered list.
        advertsLoadTask = if (url != null) {
            model.loadMoreRemoteAdverts(url, callback)
        } else if (text != null) {
            model.searchRemoteAdverts(text, callback)
        } else {
            model.loadRemoteAdverts(callback)
        }
    }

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

    override fun handleError(status: Status?, errorBody: JSONObject?): Boolean {
        // S_ERROR counts as handled here; other statuses go to the base handler.
        if (status == Status.S_ERROR) {
            if (!isFinishing) view?.showLoadingError()
            return true
        }
        return super.handleError(status, errorBody)
    }

    fun applySearchFilter(text: String?, delayed: Boolean = false) {
        // Blank text is stored as no search.
        searchText = if (text.isNullOrBlank()) null else text
        // The local, case-insensitive filter shows results at once, before the server reload.
        val adverts = if (text == null) leadAdverts else
            leadAdverts.filter { it.advertTitle.contains(text, true) }
        view?.showLeadAdverts(adverts, searchText)
        if (delayed) {
            // reload from the server only if the search text stays unchanged for a second; the
            // stored form is compared, so blank text matches the null it is stored as
            val postedText = searchText
            getHandler().postDelayed({
                // Each call posts its own check, so only the last text reloads. Typing "ca" then
                // "car": the "ca" check sees "car" and does nothing.
                if (!isFinishing && Strings.compare(searchText, postedText, true)) {
                    applySearchFilter(searchText, delayed = false)
                }
            }, 1000)
        } else {
            reloadAdverts()
        }
    }

    fun openLeadByType(leadType: LeadType, leadStats: LeadStats?) {
        val tag: JSONObject? = if (leadStats == null) null else
            JSONObject().put("new_count", leadStats.newCount)
                .put("processed_count", leadStats.totalCount - leadStats.newCount)
        val pageRequest = when (leadType) {
            LeadType.CALLBACK_REQUEST -> RequestBuilder.makeLeadsByType(
                58,
                tag
            )
            LeadType.SAVE_AD_TO_FAV -> RequestBuilder.makeLeadsByType(67, tag)
            LeadType.PHONE_VIEW -> RequestBuilder.makeLeadsByType(56, tag)
            // START_CHAT opens messages and does not use the counts tag.
            LeadType.START_CHAT -> RequestBuilder.makeUserMessages()
        }
        view?.open(pageRequest)
    }

    interface IView : IBasePageView {
        fun showLeadsInfo(stats: ProfileLeadsStats, animated: Boolean = true)

        fun showLeadAdverts(leadAdverts: List<LeadAdvertInfo>, highlight: String?)

        fun showLoadingState(isLoading: Boolean)

        fun showLoadingError()

        fun restoreScrollPosition()
    }
}
