/*
 * Fragment that lists recently viewed ads. It injects its presenter on attach, binds its views and
 * hands the request to the presenter when the view is created, and forwards scroll-end, retry and
 * refresh to the presenter's load calls. The presenter sends results back through showAdverts and
 * showEmptyState, which toggle an empty block over the list. An impression is logged with false
 * when an ad item is shown and with true when an ad is opened.
 */
package ng.jiji.app.pages.recently_viewed

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import ng.jiji.app.R
import ng.jiji.app.adapters.CategorizedAdvertAdapter
import ng.jiji.app.common.page.list.BaseLazyAdvertListPage
import ng.jiji.app.managers.adcontacts.AdItemReferral
import ng.jiji.bl_entities.ad.AdItem
import ng.jiji.bl_entities.list_item.IListItem
import ng.jiji.views.adapters.BaseItemAdapter
import ng.jiji.views.cells.SpaceViewHolder

class RecentlyViewedAdsPage : BaseLazyAdvertListPage(), RecentlyViewedAdsPresenter.IView {

    @Inject
    lateinit var presenter: RecentlyViewedAdsPresenter

    private lateinit var emptyBlock: View

    init {
        layout = R.layout.fragment_ad_view_history
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection happens after super.onAttach, so presenter is set before onViewCreated uses
        // it.
        AndroidSupportInjection.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views are bound before setInitialData and present, so emptyBlock exists when the
        // presenter calls back.
        bindSubviews(view)
        presenter.setInitialData(request)
        presenter.present()
    }

    override fun bindSubviews(view: View) {
        super.bindSubviews(view)
        initList()
        emptyBlock = view.findViewById(R.id.empty_block)
    }

    override fun showEmptyState() {
        emptyBlock.visibility = View.VISIBLE
    }

    override fun showAdverts(ads: List<IListItem?>?, replace: Boolean) {
        emptyBlock.visibility = View.GONE
        super.showAdverts(ads, replace)
    }

    override fun createAdapter(): CategorizedAdvertAdapter {
        return CategorizedAdvertAdapter(applicationContext, this).apply {
            setOnViewHolderShownListener(object : BaseItemAdapter.OnViewHolderShownListener<IListItem> {
                override fun onItemViewHolderShown(viewHolder: RecyclerView.ViewHolder, item: IListItem, position: Int): Boolean {
                    (item as? AdItem)?.let { presenter.logImpression(it, false) }
                    return false
                }
            })
            setDisplayedListener(2, this@RecentlyViewedAdsPage)
        }
    }

    override fun presenter(): RecentlyViewedAdsPresenter? {
        // Returns null while the fragment is not added or is detached, so callers get no presenter
        // then.
        return if (isAdded && !isDetached) presenter else null
    }

    override fun setupHeaders() {
        super.setupHeaders()
        // Adds a spacer header after the base headers.
        adapter.addHeader(SpaceViewHolder(list, 1))
    }

    override fun onStop() {
        super.onStop()
        presenter.onViewInactive()
    }

    override fun saveViewState() {
        super.saveViewState()
        // After the base page saves, the presenter writes its state into the same request it was
        // initialised from.
        presenter.saveState(request)
    }

    override fun openAdvert(ad: AdItem) {
        presenter.logImpression(ad, true)
        super.openAdvert(ad)
    }

    override fun getTopBarLayout(): Int {
        return R.layout.menu_def_back
    }

    override fun getAdvertReferral(): AdItemReferral {
        return AdItemReferral.HISTORY
    }

    override fun getTopBarButtons(): Set<Int?> {
        return mutableSetOf(R.id.title)
    }

    override fun getTitle(): CharSequence {
        return getString(R.string.recently_viewed_ads)
    }

    override fun onRetryLoadingData() {
        super.onRetryLoadingData()
        presenter.loadMoreAds()
    }

    override fun onScrolledToEnd() {
        super.onScrolledToEnd()
        presenter.loadMoreAds()
    }

    override fun onRefresh() {
        super.onRefresh()
        presenter.reloadAds()
    }

    override fun getPageName(): String {
        return "AdHistory"
    }
}
