package ng.jiji.app.pages.profile.leads

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import dagger.android.support.AndroidSupportInjection
import ng.jiji.analytics.events.Event
import ng.jiji.app.JijiApp
import ng.jiji.app.R
import ng.jiji.app.api.RequestBuilder
import ng.jiji.app.common.page.list.BaseLazyItemListPage
import ng.jiji.app.views.bars.BarAppearance
import ng.jiji.app.views.bars.TopBar
import ng.jiji.views.cells.RetryFooterHolder
import javax.inject.Inject

class LeadsPage : BaseLazyItemListPage(), LeadsPresenter.IView {

	init {
		layout = R.layout.fragment_leads_page
	}

	@Inject
	lateinit var presenter: LeadsPresenter

	private var titleView: TextView? = null
	private var searchIcon: View? = null
	private var closeIcon: View? = null

	private var searchBar: EditText? = null
	private var searchBarVisible = false
	/**
	 * One shared watcher instance, so the remove in setupTopBar can find it. It is only touched on
	 * the main thread, so no locking is needed.
	 */
	private val searchBarTextChangedListener by lazy(LazyThreadSafetyMode.NONE) {
		object : TextWatcher {
			override fun beforeTextChanged(
				s: CharSequence?,
				start: Int,
				count: Int,
				after: Int
			) {
			}
			override fun onTextChanged(
				s: CharSequence?,
				start: Int,
				before: Int,
				count: Int
			) {
			}
			override fun afterTextChanged(s: Editable?) {
				val text = s?.toString()
				closeIcon?.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
				// Every edit re-filters and records history, including the empty text set by the
				// close button.
				presenter.applySearchFilter(text, historyRecord = true)
			}
		}
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		AndroidSupportInjection.inject(this)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The presenter gets the request before views are bound and before present() runs.
		presenter.setInitialData(request)
		bindSubviews(view)
		presenter.present()
	}

	override fun saveViewState() {
		super.saveViewState()
		saveScrollPosition(0)
		presenter.saveState(request)
	}

	override fun showLeadsInfo(stats: ProfileLeadsStats?, animated: Boolean) {
		// header stays null until setupHeaders has run.
		if (header != null) header!!.bind(stats, animated)
		// Each unknown stats type is logged as a non-fatal event on every call.
		stats?.unknownStats?.forEach {
			JijiApp.app().eventsManager.log(Event.NonFatal(RuntimeException("Unknown leads stats type: ${it.type}")))
		}
	}

	override fun showLeadAdverts(leadAdverts: MutableList<LeadAdvertInfo>, highlight: String?) {
		(adapter as? LeadsAdapter)?.let {
			// The highlight is set first, so it is already in place when the new items are
			// assigned.
			it.setHighlightText(highlight)
			it.items = leadAdverts
		}
	}

	private var header: LeadsHeaderHolder? = null

	override fun bindSubviews(view: View) {
		super.bindSubviews(view)

		initList()
	}

	override fun setupHeaders() {
		super.setupHeaders()

		val v = layoutInflater.inflate(R.layout.item_leads_header, list, false)
		header = LeadsHeaderHolder(v, this)
		adapter.addHeader(header)
	}

	override fun createAdapter(): LeadsAdapter {
		return LeadsAdapter(context, this)
	}

	override fun getTitle(): CharSequence {
		return getString(R.string.leads_page_name)
	}

	override fun onRetryLoadingData() {
		super.onRetryLoadingData()
		// A retry reloads the stats and the next adverts page.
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

	override fun createRetryFooter(): RetryFooterHolder {
		val v = layoutInflater.inflate(
			RetryFooterHolder.LAYOUT_TRANSPARENT, list, false
		)
		return RetryFooterHolder(v, this)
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

		// Removing first keeps the watcher from being added twice if the top bar is set up again.
		searchBar?.removeTextChangedListener(searchBarTextChangedListener)
		searchBar?.addTextChangedListener(searchBarTextChangedListener)
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.lead -> {
				val lead = v.tag as? LeadAdvertInfo ?: return
				open(RequestBuilder.makeAdvertLeads(LeadAdvertsResponse.toJSON(lead)))
			}

			R.id.progress_callbacks -> {
				presenter.openLeadByType(LeadType.CALLBACK_REQUEST, v.tag as? LeadStats)
			}

			R.id.progress_saved_ads -> {
				presenter.openLeadByType(LeadType.SAVE_AD_TO_FAV, v.tag as? LeadStats)
			}

			R.id.progress_phone_views -> {
				presenter.openLeadByType(LeadType.PHONE_VIEW, v.tag as? LeadStats)
			}

			R.id.progress_chat_requests -> {
				presenter.openLeadByType(LeadType.START_CHAT, v.tag as? LeadStats)
			}

			R.id.search -> {
				showSearchBar(true)
			}

			R.id.close -> {
				// Clearing the text also fires the watcher with empty text. The explicit call then
				// passes null, and the bar stays open.
				searchBar?.setText(null)
				presenter.applySearchFilter(null)
				showSearchBar(true)
			}

			R.id.back -> {
				// Back closes the search bar before leaving the page.
				if (searchBarVisible) showSearchBar(false)
				else super.onClick(v)
			}

			R.id.title -> {}

			else -> return super.onClick(v)
		}
	}

	private fun showSearchBar(show: Boolean) {
		// This guard stops focus and keyboard requests from repeating.
		if (searchBarVisible == show) return

		searchBarVisible = show

		if (show) {
			callbacks.setupHideKeyboardOnTouchOutside(list)
			searchBar?.visibility = View.VISIBLE
			closeIcon?.visibility = if (searchBar?.text.isNullOrBlank()) View.GONE else View.VISIBLE
			titleView?.visibility = View.GONE
			searchIcon?.visibility = View.GONE
			// Deferred until after the visibility change. The page may be detached or finishing by
			// then.
			searchBar?.post {
				val ctx = context ?: return@post
				if (!isFinishing) {
					searchBar?.requestFocus()
					val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
					imm?.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT)
				}
			}
		} else {
			searchBar?.visibility = View.GONE
			closeIcon?.visibility = View.GONE
			titleView?.visibility = View.VISIBLE
			searchIcon?.visibility = View.VISIBLE
			// The top bar takes focus so the search field loses it before the keyboard is hidden.
			callbacks.topbar()?.apply {
				isFocusable = true
				isFocusableInTouchMode = true
				requestFocus()
			}
			callbacks().hideSoftKeyboard()
		}
	}
}
