/*
 * Shows a paged list of leads for one lead type. From it the user can switch between new and
 * processed leads, call a user or process a lead. The presenter owns loading and filtering and
 * pushes results back through the IView methods. A switch header above the list shows the filter
 * state, the counts and the empty state. Every click, from header buttons to lead rows, comes
 * through onClick.
 */
package ng.jiji.app.pages.profile.leads_handling

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import ng.jiji.app.R
import ng.jiji.app.common.page.list.BaseLazyItemListPage
import ng.jiji.app.pages.profile.leads.LeadType
import ng.jiji.app.pages.profile.leads.ProcessedLeadsSwitchHeaderHolder
import ng.jiji.app.utils.SystemActivityLauncher
import ng.jiji.app.views.bars.BarAppearance
import ng.jiji.views.cells.RetryFooterHolder

class LeadsHandlingPage : BaseLazyItemListPage(),
    LeadsHandlingPresenter.IView {
    
    @Inject
    lateinit var presenter: LeadsHandlingPresenter
    
    private var filterHeader: ProcessedLeadsSwitchHeaderHolder? = null
    
    init {
        layout = R.layout.fragment_leads_handling_page
    }
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter field is filled here, so it is set before onViewCreated uses it.
        AndroidSupportInjection.inject(this)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the presenter first gets the request, then the list is built, and only
        // then is the presenter asked to present, so its view callbacks arrive after the list
        // exists.
        presenter.setInitialData(request)
        bindSubviews(view)
        presenter.present()
    }
    
    override fun bindSubviews(view: View?) {
        super.bindSubviews(view)
        initList()
    }
    
    override fun saveViewState() {
        super.saveViewState()
        // Saves 0 as the scroll position rather than the current one, then lets the presenter
        // store its own state in the same request.
        saveScrollPosition(0)
        presenter.saveState(request)
    }
    
    override fun createAdapter(): LeadsHandlingAdapter {
        return LeadsHandlingAdapter(context, this)
    }
    
    /**
     * The safe cast makes this do nothing if the adapter is of another type.
     */
    override fun showLeads(leads: List<LeadHandlingItem>) {
        (adapter as? LeadsHandlingAdapter)?.setItems(leads)
    }
    
    override fun showLoadingState(loading: Boolean) {
        super.showLoadingState(loading)
        if (loading) {
            // Hides the header's empty state while loading; only showEmptyState turns it back on.
            filterHeader?.showEmptyState(false, false)
        }
    }
    
    override fun showEmptyState(processedOnly: Boolean) {
        filterHeader?.showEmptyState(true, processedOnly)
    }
    
    override fun showLeadType(leadType: LeadType) {
        // The title is taken from getTitle, which reads presenter.leadType, not the leadType
        // argument.
        callbacks.topbar()
            .setTitle(title)
    }
    
    override fun getTitle(): CharSequence {
        // Three lead types have their own titles; every other type falls back to the default
        // title.
        return when (presenter.leadType) {
            LeadType.SAVE_AD_TO_FAV    -> {
                getString(R.string.lead_page_title_favorites)
            }
            LeadType.CALLBACK_REQUEST  -> {
                getString(R.string.lead_page_title_callback)
            }
            LeadType.PHONE_VIEW        -> {
                getString(R.string.lead_page_title_phone_view)
            }
            else                       -> {
                getString(R.string.lead_page_title_default)
            }
        }
    }
    
    override fun getTopBarLayout(): Int {
        return R.layout.menu_bold_left
    }
    
    override fun onRefresh() {
        super.onRefresh()
        presenter.reloadLeadHandlingItems(true)
    }
    
    /**
     * Retry and reaching the end of the list both ask the presenter for the next page in the same
     * way.
     */
    override fun onRetryLoadingData() {
        super.onRetryLoadingData()
        presenter.loadMoreLeadHandlingItems()
    }
    
    override fun onScrolledToEnd() {
        super.onScrolledToEnd()
        presenter.loadMoreLeadHandlingItems()
    }
    
    override fun createRetryFooter(): RetryFooterHolder {
        // Inflated with the list as parent only for layout params, without attaching it.
        return RetryFooterHolder(
            layoutInflater.inflate(RetryFooterHolder.LAYOUT_TRANSPARENT, list as ViewGroup?, false),
            this
        )
    }
    
    override fun callUser(phone: String) {
        SystemActivityLauncher.call(this, phone)
    }
    
    override fun setupHeaders() {
        super.setupHeaders()
        // Kept in a field so filter, count and empty-state updates can reach it; before this runs,
        // those updates are dropped by the null-safe calls.
        filterHeader = ProcessedLeadsSwitchHeaderHolder(
            layoutInflater.inflate(ProcessedLeadsSwitchHeaderHolder.layout, list as ViewGroup?, false), this
        )
        adapter.addHeader(filterHeader)
    }
    
    override fun showCurrentLeadsFilter(processedOnly: Boolean) {
        filterHeader?.showFilterState(processedOnly)
    }
    
    override fun showFilterCounts(notProcessedCount: Int?, processedCount: Int?) {
        filterHeader?.showCounts(notProcessedCount, processedCount)
    }

    override fun getBottomBarAppearance(): BarAppearance = BarAppearance.HIDDEN
    
    override fun onClick(v: View?) {
        when (v?.id) {
            // True selects processed leads and false selects new ones.
            R.id.processed_leads   -> {
                presenter.applyFilter(true)
            }
            R.id.new_leads         -> {
                presenter.applyFilter(false)
            }
            // the lead item and its action button both carry the item as tag
            R.id.action,
            R.id.lead              -> {
                // A view whose tag is not a LeadHandlingItem makes the click return early with no
                // action.
                presenter.processLead(v.tag as? LeadHandlingItem ?: return)
            }
            else                   -> super.onClick(v)
        }
    }
}
