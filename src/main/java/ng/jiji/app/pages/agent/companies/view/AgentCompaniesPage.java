/*
 * Shows the agent's companies as a paged list under a search-and-sync header and acts as the view
 * for AgentCompaniesPresenter. The presenter is created in onCreate and started in onViewCreated
 * once the views exist; it sends data back through showMoreCompanies, setRemoteLoadingState and
 * showLastSyncTime. Clicks from header buttons and company rows all arrive in onClick and are
 * routed by view id to the presenter or the router. Reaching the list end asks for the next local
 * page. The scroll position is saved at most once until a scroll with non-zero dx clears the flag.
 */
package ng.jiji.app.pages.agent.companies.view;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ng.jiji.agent.entities.Company;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseItemListPage;
import ng.jiji.app.pages.agent.companies.AgentCompaniesPresenter;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.app.views.bars.BottomTabBar;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.adapters.BaseHeaderFooterAdapter;
import ng.jiji.views.recyclerview.EndlessLinearOnScrollListener;
import ng.jiji.views.recyclerview.ILazyLoadListener;
import ng.jiji.views.recyclerview.PausableScrollListener;

public class AgentCompaniesPage extends BaseItemListPage implements
		View.OnClickListener, IImageLoaderHelper, IAgentCompaniesView, ILazyLoadListener,
		EndlessLinearOnScrollListener.ISignificantMotionListener {

	private AgentCompaniesPresenter presenter;
	private AgentCompaniesHeader header;
	private ImageLoader imageLoader;
	private int minImageHeight = 0;

	public AgentCompaniesPage(){
		layout = R.layout.fragment_agent_companies;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		presenter = new AgentCompaniesPresenter(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bindSubviews(view);
		// The presenter must receive the request and saved state before present runs, and the
		// scroll is restored only after that.
		presenter.setInitialData(request, savedInstanceState);
		presenter.present();

		restoreScrollPosition();
	}

	@Override
	public void bindSubviews(View view) {
		super.bindSubviews(view);

		initList();
	}

	@Override
	public void showAgentProfile(Profile profile){
		header.setJoinButtonEnabled(profile != null && profile.isAgent());
	}

	@Override
	public void showMoreCompanies(List<Company> companies, boolean replace){
		if (replace){
			adapter().setItems(companies);
		} else {
			adapter().appendItems(companies);
		}
	}

	@Override
	public void setRemoteLoadingState(boolean loading, int currentCompany, int totalCompanies){
		// loading true disables the synchronize button and shows its progress view.
		header.setSynchronizeButtonEnabled(!loading);
		header.setSyncProgress(loading, currentCompany, totalCompanies);
	}

	@Override
	protected BaseHeaderFooterAdapter<? extends RecyclerView.ViewHolder> createAdapter() {
		return new AgentCompaniesAdapter(getContext(), this, this);
	}

	private AgentCompaniesAdapter adapter(){
		// This cast holds because createAdapter always returns an AgentCompaniesAdapter.
		return (AgentCompaniesAdapter)adapter;
	}

	@Override
	protected void setupHeaders() {
		super.setupHeaders();

		// The header is inflated against the list without being attached, then added to the
		// adapter as a header row. Its search hides the keyboard before filtering local companies.
		header = new AgentCompaniesHeader(adapter.getInflater()
			.inflate(AgentCompaniesHeader.LAYOUT, list, false), this);
		header.setOnSearchListener(text -> {
			callbacks.hideSoftKeyboard();
			presenter.setLocalCompaniesFilter(text);
		});

		adapter.addHeader(header);
	}

	@Override
	protected PausableScrollListener createScrollListener() {
		return new EndlessLinearOnScrollListener(layoutManager)
			.withLazyLoadListener(this)
			.withSignificantMotionListener(this);
	}

	/**
	 * Guards saveCurrentListState so that only the first save after a reset stores a position.
	 */
	private boolean scrollPositionSaved = false;

	@Override
	public void onVerticalScroll(int dx, int dy) {
		if (dx != 0) scrollPositionSaved = false;
		if (isFinishing()) return;

		BottomTabBar tabbar = callbacks.tabbar();
		if (tabbar != null && adapter != null){
			// The tab bar shows when dx is negative or dy is below the image size. At density 2,
			// any dy under 140 keeps it shown.
			tabbar.show(dx < 0 || dy < getImageBestSize());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Presenter state goes into the bundle through a JSON wrapper before the base class saves
		// its own.
		presenter.saveListState(JSON.wrap(outState));

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();

		// -1 means no selected row. Opening a company saves first with that row's index, so a
		// later pause keeps that position until the flag is cleared.
		saveCurrentListState(-1);
	}

	void saveCurrentListState(int selectedPosition){
		if (!scrollPositionSaved){
			scrollPositionSaved = true;

			saveScrollPosition(selectedPosition);
		}
	}

	@Override
	public void onClick(final View view) {
		callbacks.hideSoftKeyboard();

		int viewId = view.getId();

		if (viewId == R.id.clear){
			header.setSearchBarText(null);
			presenter.setLocalCompaniesFilter(null);

		} else if (viewId == R.id.add_company){
			callbacks.getRouter().open(RequestBuilder.makeAddCompany());

		} else if (viewId == R.id.add_existing_company){
			callbacks.getRouter().open(RequestBuilder.makeJoinCompany());

		} else if (viewId == R.id.synchronize){
			presenter.loadMoreRemoteCompanies(true);

		} else if (viewId == R.id.item_company){
			// Rows carry their Company as a tag, set in AgentCompanyViewHolder.fill; a view with
			// any other tag is ignored.
			if (view.getTag() instanceof Company){
				Company company = (Company)view.getTag();
				saveCurrentListState(adapter().indexOf(company));

				open(RequestBuilder.makeCompanyAds(company.getOfflineId()));
			}

		} else {
			super.onClick(view);
		}
	}

	@Override
	public ImageLoader getImageLoader() {
		// Created lazily on first use and then reused for every row.
		if (imageLoader == null) imageLoader = new ImageLoader(getApplicationContext());
		return imageLoader;
	}

	@Override
	public int getImageBestSize(){
		// Cached after the first call as 70 dp in pixels; density 1.5 gives 105.
		if (minImageHeight == 0){
			final float scaleFactor = getResources().getDisplayMetrics().density;
			minImageHeight = (int)(70*scaleFactor);
		}

		return minImageHeight;
	}

	@Override
	public void onScrolledToEnd() {
		if (!isFinishing()){
			// The next local page is loaded only while the page is not finishing.
			presenter.loadMoreLocalCompanies(false);
		}
	}

	@Override
	public void showLastSyncTime(String serverTime){
		// The title gains a second line in small grey italics showing the sync time.
		callbacks.topbar().setTitle(TextUtils.htmlFormat(
			"%s<br><font color=\"#afafaf\"><small><i>sync time: %s</i></small></font>",
			getTitle(), serverTime));
	}

	@Override
	protected AppTab getBottomBarTab() {
		return AppTab.AGENT_COMPANIES;
	}

	@Override
	public String getPageName() {
		return "Agent";
	}

	@Override
	protected CharSequence getTitle() {
		return "My Companies";
	}
}
