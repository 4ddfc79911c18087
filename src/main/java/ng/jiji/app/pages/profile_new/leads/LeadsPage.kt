/*
 * Drives a leads screen: a lazily paged list of lead adverts under a stats header, with a top-bar
 * search field that filters the list. The fragment is injected on attach, hands its request to the
 * presenter when the view is created, then asks it to present; the presenter answers through
 * showLeadsInfo and showLeadAdverts. Refresh, retry and scroll-to-end each forward to presenter
 * load calls, and saveViewState writes presenter state back into the request. Search mode is
 * tracked by searchBarVisible and the four top-bar views found in setupTopBar, which showSearchBar
 * switches between title mode and search mode.
 */
package ng.jiji.app.pages.profile_new.leads

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import ng.jiji.analytics.events.Event
import ng.jiji.app.JijiApp
import ng.jiji.app.R
import ng.jiji.app.api.RequestBuilder
import ng.jiji.app.common.page.list.BaseLazyItemListPage
import ng.jiji.app.views.bars.BarAppearance
import ng.jiji.app.views.bars.TopBar
import ng.jiji.views.cells.RetryFooterHolder

class LeadsPage : BaseLazyItemListPage(), LeadsPresenter.IView {

    @Inject
    lateinit var presenter: LeadsPresenter

    private var header: LeadsHeaderHolder? = null

    private var searchBar: EditText? = null
    private var titleView: TextView? = null
    private var searchIcon: View? = null
    private var closeIcon: View? = null

    private var searchBarVisible: Boolean = false

    init {
        layout = R.layout.fragment_leads_page
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection must finish before onViewCreated, which is the first place the presenter is
        // used.
        AndroidSupportInjection.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initial data is set before present(), and subviews are bound before it, so the header
        // and adapter already exist if the presenter calls back right away.
        presenter.setInitialData(request)
        bindSubviews(view)
        presenter.present()
    }

    override fun saveViewState() {
        super.saveViewState()
        saveScrollPosition(0)
        presenter.saveState(request)
    }

    override fun showLeadsInfo(stats: ProfileLeadsStats, animated: Boolean) {
        header?.bind(stats, animated)
        // The header is bound first; each unknown stats entry is then logged as a separate
        // non-fatal event, so three unknown types give three events.
        if (stats?.unknownStats != null) {
            for (stats in stats.unknownStats!!) {
                JijiApp.app().eventsManager.log(
                    Event.NonFatal(RuntimeException("Unknown leads stats type: " + stats.type))
                )
            }
        }
    }

    override fun showLeadAdverts(leadAdverts: List<LeadAdvertInfo>, highlight: String?) {
        (adapter as? LeadsAdapter)?.apply {
            this.highlightText = highlight
            this.setItems(leadAdverts)
        }
    }

    override fun bindSubviews(view: View) {
        super.bindSubviews(view)
        initList()
    }

    override fun setupHeaders() {
        super.setupHeaders()
        // The holder is kept in a field so showLeadsInfo can bind stats into it later. The page is
        // passed to the holder, and onClick handles the progress_* ids, whose tags carry
        // LeadStats.
        LeadsHeaderHolder.Companion.apply {
            val header = layoutInflater.inflate(R.layout.item_leads_header, list, false)
            this@LeadsPage.header = LeadsHeaderHolder(header, this@LeadsPage)
            adapter.addHeader(this@LeadsPage.header!!)
        }
    }

    override fun createAdapter(): LeadsAdapter {
        return LeadsAdapter(context, this)
    }

    override fun getTitle(): CharSequence? {
        return getString(R.string.leads_page_name)
    }

    override fun onRetryLoadingData() {
        super.onRetryLoadingData()
        // Retry reloads the stats and asks for the next page, while refresh reloads adverts from
        // the start.
        presenter.loadLeadsStats()
        presenter.loadMoreAdverts()
    }

    override fun onRefresh() {
        super.onRefresh()
        presenter.reloadAdverts()
        presenter.loadLeadsStats()
    }

    override fun onScrolledToEnd() {
        super.onScrolledToEnd()
        presenter.loadMoreAdverts()
    }

    override fun createRetryFooter(): RetryFooterHolder? {
        return RetryFooterHolder(
            layoutInflater.inflate(RetryFooterHolder.LAYOUT_TRANSPARENT, list, false),
            this
        )
    }

    override fun getTopBarLayout(): Int {
        return R.layout.menu_leads_search
    }

    override fun getBottomBarAppearance(): BarAppearance {
        return BarAppearance.HIDDEN
    }

    override fun setupTopBar(bar: TopBar?) {
        super.setupTopBar(bar)

        searchBar = bar?.findViewById(R.id.search_line)
        titleView = bar?.findViewById(R.id.title)
        searchIcon = bar?.findViewById(R.id.search)
        closeIcon = bar?.findViewById(R.id.close)

        searchBar?.setOnClickListener(this)
        searchIcon?.setOnClickListener(this)
        closeIcon?.setOnClickListener(this)

        // Removing before adding keeps repeated setupTopBar calls from stacking the same lazily
        // created watcher twice on one field.
        searchBar?.removeTextChangedListener(searchBarTextChangedListener)
        searchBar?.addTextChangedListener(searchBarTextChangedListener)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.lead -> {
                // Clicks on a lead whose tag is not a LeadAdvertInfo are ignored. The advert is
                // serialized to JSON and carried in the new page request.
                val advert: LeadAdvertInfo = (v?.tag as? LeadAdvertInfo) ?: return
                open(RequestBuilder.makeAdvertLeads(
                    LeadAdvertsResponse.Companion.toJSON(advert)
                ))
            }
            R.id.progress_callbacks ->
                presenter.openLeadByType(LeadType.CALLBACK_REQUEST, v?.tag as? LeadStats)
            R.id.progress_saved_ads ->
                presenter.openLeadByType(LeadType.SAVE_AD_TO_FAV, v?.tag as? LeadStats)
            R.id.progress_phone_views ->
                presenter.openLeadByType(LeadType.PHONE_VIEW, v?.tag as? LeadStats)
            R.id.progress_chat_requests ->
                presenter.openLeadByType(LeadType.START_CHAT, v?.tag as? LeadStats)
            R.id.search ->
                showSearchBar(true)
            R.id.close -> {
                // Clearing the text also fires the watcher. The explicit null filter follows it,
                // and showSearchBar(true) does nothing while search is already open.
                searchBar?.setText(null)
                presenter.applySearchFilter(null)
                showSearchBar(true)
            }
            R.id.back ->
                if (searchBarVisible) showSearchBar(false) else super.onClick(v)
            R.id.title -> {

            }
            else -> super.onClick(v)
        }
    }

    private fun showSearchBar(show: Boolean) {
        // The guard makes repeated calls no-ops, for example close pressed while search is already
        // shown.
        if (searchBarVisible == show) return
        searchBarVisible = show

        if (show) {
            callbacks.setupHideKeyboardOnTouchOutside(list)
            searchBar?.visibility = VISIBLE
            // The close icon shows only for non-blank text, so a field holding just spaces keeps
            // it hidden.
            closeIcon?.apply { visibility = if (searchBar?.text.isNullOrBlank()) GONE else VISIBLE }
            titleView?.visibility = GONE
            searchIcon?.visibility = GONE

            // Focus and the keyboard are requested in a posted runnable so they run after the
            // visibility change. They are skipped if the context is gone or the page is finishing.
            searchBar?.post(object : Runnable {
                override fun run() {
                    context?.let { context ->
                        if (isFinishing) return

                        searchBar?.requestFocus()
                        val imm: InputMethodManager? =
                            context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                        imm?.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
            })
        } else {
            searchBar?.visibility = GONE
            closeIcon?.visibility = GONE
            titleView?.visibility = VISIBLE
            searchIcon?.visibility = VISIBLE

            // Focus moves to the top bar so the search field gives it up before the keyboard is
            // hidden.
            val topBar: TopBar? = callbacks.topbar()
            topBar?.isFocusable = true
            topBar?.isFocusableInTouchMode = true
            topBar?.requestFocus()

            callbacks().hideSoftKeyboard()
        }
    }

    /**
     * One watcher instance is created lazily on first use, without locking. setupTopBar relies on
     * that single instance to remove and re-add it.
     */
    private val searchBarTextChangedListener: TextWatcher by lazy(LazyThreadSafetyMode.NONE) {
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val searchPattern: String? = s?.toString()

                closeIcon?.apply {
                    visibility = if (searchPattern.isNullOrBlank()) GONE else VISIBLE
                }

                presenter.applySearchFilter(searchPattern, true)
            }
        }
    }
}
