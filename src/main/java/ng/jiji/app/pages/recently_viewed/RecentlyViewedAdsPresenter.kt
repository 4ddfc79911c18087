package ng.jiji.app.pages.recently_viewed

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import javax.inject.Inject

import ng.jiji.analytics.impressions.IListingCTRTracker
import ng.jiji.analytics.impressions.ImpressionItem
import ng.jiji.analytics.impressions.ListingParams
import ng.jiji.app.api.PageRequest
import ng.jiji.app.common.page.base.view.IBasePageView
import ng.jiji.app.managers.Parsers
import ng.jiji.app.managers.adcontacts.IAdvertListPage
import ng.jiji.base.presenter.BasePresenter
import ng.jiji.bl_entities.ad.AdItem
import ng.jiji.bl_entities.list_item.IListItem

/**
 * Presenter for Recently Viewed Ads page
 * Loads ads from the model page by page
 */
class RecentlyViewedAdsPresenter @Inject constructor(
    view: IView,
    private val model: IRecentlyViewedAdsModel,
    private val listingCTRTracker: IListingCTRTracker
) : BasePresenter<RecentlyViewedAdsPresenter.IView>(view) {

    private val ads: MutableList<AdItem> = ArrayList()

    private var isLoading = false
    private var hasMoreAds = true
    private var page: Int = INITIAL_PAGE

    /**
     * A single thread runs fetches one at a time, in submission order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // Initialize with data from previous state
    fun setInitialData(request: PageRequest) {
        request.data?.let { data ->
            val parsedAds = Parsers.forAdList().parseList(data)
            ads.addAll(parsedAds)
            hasMoreAds = request.isCanFetchMore
            page = request.page
        }
    }

    fun saveState(request: PageRequest) {
        // With no ads, nothing is written and the request keeps whatever it held before.
        if (ads.isNotEmpty()) {
            request.setData(Parsers.forAdList().saveList(ads, ArrayList()))
            request.setCanFetchMore(hasMoreAds)
            request.setPage(page)
        }
    }

    fun present() {
        if (ads.isNotEmpty()) {
            listingCTRTracker.startNewListing()
            view.showAdverts(ads, true)
            view.restoreScrollPosition()
        } else {
            reloadAds()
        }
    }

    override fun onViewInactive() {
        super.onViewInactive()
        listingCTRTracker.finishListing(true)
    }

    fun reloadAds() {
        // Reload is ignored while a request is running, so ads is never cleared under a pending
        // result.
        if (isLoading) return
        listingCTRTracker.finishListing(false)

        ads.clear()
        page = INITIAL_PAGE
        hasMoreAds = true
        loadMoreAds()
    }

    fun loadMoreAds() {
        if (isLoading || !hasMoreAds) return

        setLoadingState(true)

        // Page is captured here so the worker and the result handler use the page that was
        // requested, even if page changes before the result arrives.
        val currentPage = page
        // Offset counts the items before this page, e.g. page 3 gives (3 - 1) * 24 = 48.
        val offset = (currentPage - 1) * ADS_PER_PAGE

        executor.execute {
            // Fetch the requested page from the model
            val responseWithItems = model.getRecentlyViewedAds(currentPage, offset, ADS_PER_PAGE)
            val adItems = responseWithItems.result
            // A null result counts as an error even when the response reports success.
            val hasError = !responseWithItems.isSuccess || adItems == null

            // Through getHandler(): the field stays null until the getter creates it.
            getHandler().post {
                // The loading flag is cleared before the isFinishing check, so it never stays set
                // after a finished view drops the result.
                setLoadingState(false)

                if (isFinishing) return@post

                if (hasError) {
                    view.showLoadingError()
                    return@post
                }

                // Only the first page starts a new CTR listing. Later pages add to the current
                // one.
                val isFirstPage = currentPage == INITIAL_PAGE
                if (isFirstPage) {
                    listingCTRTracker.startNewListing()
                }

                if (adItems.isEmpty()) {
                    // An empty page stops paging. The empty state appears only when page 1 is
                    // empty.
                    hasMoreAds = false
                    if (isFirstPage) {
                        view.showEmptyState()
                    }
                } else {
                    // Filter out duplicates before adding
                    val existingIds = ads.map { it.id }.toSet()
                    val newAds = adItems.filter { it.id !in existingIds }

                    ads.addAll(newAds)
                    view.showAdverts(newAds, isFirstPage)
                    page = currentPage + 1
                    hasMoreAds = true
                }
            }
        }
    }

    internal fun setLoadingState(isLoading: Boolean) {
        this.isLoading = isLoading
        if (!isFinishing) {
            view.showLoadingState(isLoading)
        }
    }

    fun logImpression(ad: AdItem, isClick: Boolean) {
        val item = ImpressionItem(
            ad.id,
            ad.listPosition,
            ad.listPageNum,
            ad.isTop,
            isClick,
            ad.eventParams
        )

        val params = ListingParams(
            ad.xListingID,
            ad.listHash,
            null,
            "recently_viewed"
        )

        listingCTRTracker.onImpression(item, params)
    }

    interface IView : IBasePageView, IAdvertListPage {
        fun showLoadingState(isLoading: Boolean)
        fun showEmptyState()
        fun showLoadingError()
        fun restoreScrollPosition()
        fun showAdverts(ads: List<IListItem?>?, replace: Boolean)
    }

    companion object {
        const val INITIAL_PAGE = 1
        const val ADS_PER_PAGE = 24
    }
}
