/*
 * Shows the leads for one advert as a paged list, with a header that switches between new and
 * processed leads. Loading, paging and filter state live in the injected presenter, which pushes
 * results back through the IView methods implemented here. The presenter must be given the page
 * request's saved data before present() runs. saveViewState writes that state back into the same
 * request. List events such as refresh, retry, scrolling to the end and clicks are forwarded to
 * the presenter.
 */
package ng.jiji.app.pages.profile_new.leads_advert

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import ng.jiji.app.R
import ng.jiji.app.common.page.list.BaseLazyItemListPage
import ng.jiji.app.pages.profile_new.leads.LeadAdvertInfo
import ng.jiji.app.pages.profile_new.leads.ProcessedLeadsSwitchHeaderHolder
import ng.jiji.app.utils.SystemActivityLauncher
import ng.jiji.app.views.bars.BarAppearance
import ng.jiji.views.cells.RetryFooterHolder

class AdvertLeadsPage
    : BaseLazyItemListPage(), AdvertLeadsPresenter.IView {

    init {
        layout = R.layout.fragment_advert_leads
    }

    @Inject
    lateinit var presenter: AdvertLeadsPresenter

    private var filterHeader: ProcessedLeadsSwitchHeaderHolder? = null

    // Injection happens here so the presenter exists before onViewCreated uses it.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        AndroidSupportInjection.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores the advert, cached leads, paging link and filter from the request, so present()
        // can show them before the network reload completes.
        presenter.setInitialData(request)
        bindSubviews(view)
        presenter.present()
    }

    override fun bindSubviews(view: View) {
        super.bindSubviews(view)
        initList()
    }

    override fun saveViewState() {
        super.saveViewState()
        saveScrollPosition(0)
        // Writes the presenter's leads, next-page link and filter into the request, the same
        // fields setInitialData reads back.
        presenter.saveState(request)
    }

    override fun createAdapter(): AdvertLeadsAdapter {
        return AdvertLeadsAdapter(context, this)
    }

    override fun showLeads(leads: List<AdvertLeadItem>) {
        (adapter as? AdvertLeadsAdapter)?.setItems(leads)
    }

    override fun showEmptyState(processedLeads: Boolean) {
        // The header shows the empty message for the active filter, since the presenter passes
        // whether the processed-only filter is on.
        filterHeader?.showEmptyState(true, processedLeads)
    }

    override fun showLoadingState(isLoading: Boolean) {
        super.showLoadingState(isLoading)
        if (isLoading) {
            // Hides any earlier empty message while a new load runs, so it cannot linger over a
            // reload.
            filterHeader?.showEmptyState(false, false)
        }
    }

    override fun getTitle(): CharSequence {
        val ad = presenter.ad
        // Falls back to the default title when no advert info was restored or it has no title.
        return if (ad != null && ad.advertTitle != null) {
            getString(R.string.lead_page_title_advert_tmpl, ad.advertTitle)
        } else {
            super.getTitle()
        }
    }

    override fun getTopBarLayout(): Int {
        return R.layout.menu_bold_left
    }

    // A null advert or a null title leaves the top bar title unchanged.
    override fun showAdvertInfo(ad: LeadAdvertInfo?) {
        if (ad != null && ad.advertTitle != null) {
            callbacks.topbar().setTitle(getString(R.string.lead_page_title_advert_tmpl, ad.advertTitle))
        }
    }

    override fun callUser(phoneNumber: String) {
        SystemActivityLauncher.call(this, phoneNumber)
    }

    override fun onRefresh() {
        super.onRefresh()
        // Passing true makes the presenter clear the shown list at once instead of keeping old
        // leads until the reload returns.
        presenter.reloadAdvertLeads(true)
    }

    override fun onRetryLoadingData() {
        super.onRetryLoadingData()
        // The presenter ignores this call while a request is in flight or after the last page.
        presenter.loadMoreAdvertLeads()
    }

    override fun onScrolledToEnd() {
        super.onScrolledToEnd()
        presenter.loadMoreAdvertLeads()
    }

    override fun setupHeaders() {
        super.setupHeaders()
        // The header is kept in filterHeader so presenter callbacks can update its filter and
        // empty state; until this runs, those calls do nothing.
        val v = layoutInflater.inflate(ProcessedLeadsSwitchHeaderHolder.layout, list as ViewGroup, false)
        val holder = ProcessedLeadsSwitchHeaderHolder(v, this)
        filterHeader = holder
        adapter.addHeader(holder)
    }

    override fun createRetryFooter(): RetryFooterHolder {
        val v = layoutInflater.inflate(RetryFooterHolder.LAYOUT_TRANSPARENT, list as ViewGroup?, false)
        return RetryFooterHolder(v, this)
    }

    override fun showCurrentLeadsFilter(processedOnly: Boolean) {
        filterHeader?.showFilterState(processedOnly)
    }

    override fun getBottomBarAppearance(): BarAppearance {
        return BarAppearance.HIDDEN
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.processed_leads -> presenter.applyFilter(isProcessedOnly = true)
            R.id.new_leads -> presenter.applyFilter(isProcessedOnly = false)
            // Lead rows and their action buttons carry the lead in their tag; a click without an
            // AdvertLeadItem tag is ignored.
            R.id.action, R.id.lead -> presenter.processLead(v.tag as? AdvertLeadItem ?: return)
            else -> super.onClick(v)
        }
    }

}
