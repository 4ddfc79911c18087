/*
 * Shows the leads collected for one advert as a lazily loaded list, and acts as the view of an
 * injected AdvertLeadsPresenter that does all the loading and state keeping. Once the view exists,
 * the page hands its request to the presenter, builds the list, and then asks the presenter to
 * present. After that, refresh, scroll-to-end, retry and click events become presenter calls, and
 * the presenter answers through the show methods below. A header added during list setup shows the
 * processed/new filter switch and also shows the empty state.
 */
package ng.jiji.app.pages.profile.leads_advert

import android.content.Context
import android.os.Bundle
import android.view.View

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import ng.jiji.app.R
import ng.jiji.app.common.page.list.BaseLazyItemListPage
import ng.jiji.app.pages.profile.leads.LeadAdvertInfo
import ng.jiji.app.pages.profile.leads.ProcessedLeadsSwitchHeaderHolder
import ng.jiji.app.utils.SystemActivityLauncher
import ng.jiji.app.views.bars.BarAppearance
import ng.jiji.views.cells.RetryFooterHolder

class AdvertLeadsPage : BaseLazyItemListPage(), AdvertLeadsPresenter.IView {

    @Inject
    lateinit var presenter: AdvertLeadsPresenter

    private var filterHeader: ProcessedLeadsSwitchHeaderHolder? = null

    init {
        layout = R.layout.fragment_advert_leads
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection happens here so the lateinit presenter is set before onViewCreated uses it.
        AndroidSupportInjection.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request must reach the presenter before present() so restored leads, filter and
        // advert can be shown at once; bindSubviews in between creates the adapter that showLeads
        // fills.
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

        // The presenter writes its leads, next-page url and filter back into the request, in the
        // form setInitialData reads when the page is rebuilt.
        presenter.saveState(request)
    }

    override fun createAdapter(): AdvertLeadsAdapter {
        return AdvertLeadsAdapter(context, this)
    }

    /**
     * If the adapter is not an AdvertLeadsAdapter, the call leaves the list unchanged.
     */
    override fun showLeads(leads: List<AdvertLeadItem>) {
        (adapter as? AdvertLeadsAdapter)?.setItems(leads)
    }

    override fun showEmptyState(processedLeads: Boolean) {
        // The first argument turns the header's empty state on; the flag passed from the presenter
        // is forwarded so the header knows which filter came back empty.
        filterHeader?.showEmptyState(true, processedLeads)
    }

    override fun showLoadingState(isLoading: Boolean) {
        super.showLoadingState(isLoading)
        // Hides an earlier empty message when a new load starts, so it is not left on screen while
        // loading.
        if (isLoading) {
            filterHeader?.showEmptyState(false, false)
        }
    }

    override fun getTitle(): CharSequence {
        // Uses the advert title in a template when the presenter already has an advert, otherwise
        // the base page title.
        presenter.ad?.advertTitle?.let {
            return getString(R.string.lead_page_title_advert_tmpl, it)
        }
        return super.getTitle()
    }

    override fun getTopBarLayout(): Int {
        return R.layout.menu_bold_left
    }

    override fun showAdvertInfo(ad: LeadAdvertInfo?) {
        ad?.advertTitle?.let {
            // Sets the top bar title directly with the same template as getTitle.
            callbacks.topbar().setTitle(getString(R.string.lead_page_title_advert_tmpl, it))
        }
    }

    override fun callUser(phoneNumber: String) {
        SystemActivityLauncher.call(this, phoneNumber)
    }

    override fun onRefresh() {
        super.onRefresh()
        // Passing true makes the presenter clear the shown list at once instead of keeping old
        // rows until the reload returns.
        presenter.reloadAdvertLeads(true)
    }

    override fun onRetryLoadingData() {
        super.onRetryLoadingData()
        // loadMoreAdvertLeads returns at once while a load is running or when no pages remain, so
        // repeated retry or scroll-end events start at most one request.
        presenter.loadMoreAdvertLeads()
    }

    override fun onScrolledToEnd() {
        super.onScrolledToEnd()
        presenter.loadMoreAdvertLeads()
    }

    override fun setupHeaders() {
        super.setupHeaders()

        // current leads filter
        val header = ProcessedLeadsSwitchHeaderHolder(
            layoutInflater.inflate(
                ProcessedLeadsSwitchHeaderHolder.layout,
                list,
                false),
            this)
        // Kept so the presenter's callbacks can reach the header; it is null until setupHeaders
        // runs, and the ?. calls do nothing before then.
        filterHeader = header
        adapter.addHeader(header)
    }

    override fun createRetryFooter(): RetryFooterHolder {
        return RetryFooterHolder(
            layoutInflater.inflate(
                RetryFooterHolder.LAYOUT_TRANSPARENT,
                list,
                false),
            this)
    }

    override fun showCurrentLeadsFilter(processedOnly: Boolean) {
        filterHeader?.showFilterState(processedOnly)
    }

    override fun getBottomBarAppearance(): BarAppearance {
        return BarAppearance.HIDDEN
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.processed_leads -> presenter.applyFilter(true)
            R.id.new_leads -> presenter.applyFilter(false)
            R.id.action, R.id.lead -> {
                // The lead is read from the clicked view's tag; a click on a view without an
                // AdvertLeadItem tag is ignored.
                val lead = v!!.tag as? AdvertLeadItem ?: return
                presenter.processLead(lead)
            }
            else -> super.onClick(v)
        }
    }
}
