/*
 * Screen that shows a paged, filterable list of leads and forwards user actions to
 * LeadsHandlingPresenter. The presenter is injected on attach, given the page request, and then
 * told to present once the list is set up. It reports back through the IView methods, which fill
 * the adapter, the title and a filter header. That header lets the user switch between new and
 * processed leads. Taps on the header, on a row or on its action button, pull-to-refresh,
 * scroll-to-end and retry are all turned into presenter calls.
 */
package ng.jiji.app.pages.profile_new.leads_handling

import android.content.Context
import android.os.Bundle
import android.view.View
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import ng.jiji.app.R
import ng.jiji.app.common.page.list.BaseLazyItemListPage
import ng.jiji.app.pages.profile_new.leads.LeadType
import ng.jiji.app.pages.profile_new.leads.ProcessedLeadsSwitchHeaderHolder
import ng.jiji.app.utils.SystemActivityLauncher
import ng.jiji.app.views.bars.BarAppearance
import ng.jiji.views.cells.RetryFooterHolder

class LeadsHandlingPage : BaseLazyItemListPage(), LeadsHandlingPresenter.IView {

    @Inject
    lateinit var presenter: LeadsHandlingPresenter

    private var filterHeader: ProcessedLeadsSwitchHeaderHolder? = null

    init {
        layout = R.layout.fragment_leads_handling_page
    }

    /**
     * Injection must run here, before onViewCreated reads the lateinit presenter; otherwise that
     * access would throw.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        AndroidSupportInjection.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter receives the request first, so that present() works from that request's
        // data once the list and adapter exist.
        presenter.setInitialData(request)
        bindSubviews(view)
        presenter.present()
    }

    override fun bindSubviews(view: View?) {
        super.bindSubviews(view)
        initList()
    }

    /**
     * Apart from the scroll position, the presenter writes its own state back into the same
     * request object that setInitialData later reads.
     */
    override fun saveViewState() {
        super.saveViewState()
        saveScrollPosition(0)
        presenter.saveState(request)
    }

    override fun createAdapter(): LeadsHandlingAdapter {
        return LeadsHandlingAdapter(context, this)
    }

    /**
     * If the adapter is not a LeadsHandlingAdapter, the safe cast makes this call do nothing.
     */
    override fun showLeads(leads: List<LeadHandlingItem>) {
        (adapter as? LeadsHandlingAdapter)?.setItems(leads)
    }

    /**
     * While loading, the header's empty message is hidden; it is shown again only through
     * showEmptyState.
     */
    override fun showLoadingState(isLoading: Boolean) {
        super.showLoadingState(isLoading)
        if (isLoading) {
            filterHeader?.showEmptyState(false, false)
        }
    }

    /**
     * The flag lets the header say whether the list is empty only under the processed filter.
     */
    override fun showEmptyState(processedLeadsOnly: Boolean) {
        filterHeader?.showEmptyState(true, processedLeadsOnly)
    }

    /**
     * The argument is not used: the title is recomputed from presenter.leadType through getTitle.
     */
    override fun showLeadType(leadType: LeadType) {
        callbacks.topbar().setTitle(title)
    }

    /**
     * For example, PHONE_VIEW gives the phone-view title, and any type not listed gets the default
     * title.
     */
    override fun getTitle(): CharSequence {
        return when (presenter.leadType) {
            LeadType.SAVE_AD_TO_FAV -> getString(R.string.lead_page_title_favorites)
            LeadType.CALLBACK_REQUEST -> getString(R.string.lead_page_title_callback)
            LeadType.PHONE_VIEW -> getString(R.string.lead_page_title_phone_view)
            else -> getString(R.string.lead_page_title_default)
        }
    }

    /**
     * The page uses a bold, left-aligned top bar and, below, hides the bottom bar.
     */
    override fun getTopBarLayout(): Int {
        return R.layout.menu_bold_left
    }

    override fun onRefresh() {
        super.onRefresh()
        presenter.reloadLeadHandlingItems(true)
    }

    /**
     * Retry repeats the next-page load, not a full reload.
     */
    override fun onRetryLoadingData() {
        super.onRetryLoadingData()
        presenter.loadMoreLeadHandlingItems()
    }

    override fun onScrolledToEnd() {
        super.onScrolledToEnd()
        presenter.loadMoreLeadHandlingItems()
    }

    override fun createRetryFooter(): RetryFooterHolder? {
        return RetryFooterHolder(
            layoutInflater.inflate(
                RetryFooterHolder.LAYOUT_TRANSPARENT,
                list, false
            ),
            this
        )
    }

    override fun callUser(phone: String) {
        SystemActivityLauncher.call(this, phone)
    }

    /**
     * filterHeader stays null until this runs, and the header calls above use ?. so they do
     * nothing before then.
     */
    override fun setupHeaders() {
        super.setupHeaders()
        filterHeader = ProcessedLeadsSwitchHeaderHolder(
            layoutInflater.inflate(
                ProcessedLeadsSwitchHeaderHolder.layout,
                list, false
            ),
            this
        )
        adapter.addHeader(filterHeader)
    }

    override fun showCurrentLeadsFilter(processedOnly: Boolean) {
        filterHeader?.showFilterState(processedOnly)
    }

    override fun showFilterCounts(newCount: Int?, processedCount: Int?) {
        filterHeader?.showCounts(newCount, processedCount)
    }

    /**
     * Row taps expect the view's tag to hold its LeadHandlingItem; a missing or different tag
     * makes the tap do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // true selects processed leads and false selects new leads.
            R.id.processed_leads -> presenter.applyFilter(true)
            R.id.new_leads -> presenter.applyFilter(false)

            R.id.action, R.id.lead -> (v?.tag as? LeadHandlingItem)
                ?.let {
                    presenter.processLead(it)
                }
            else -> super.onClick(v)
        }
    }

    override fun getBottomBarAppearance(): BarAppearance {
        return BarAppearance.HIDDEN
    }
}
