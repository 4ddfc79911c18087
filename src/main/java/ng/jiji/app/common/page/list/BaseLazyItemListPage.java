/*
 * Adds lazy loading, pull-to-refresh and a retry footer to the list page. createScrollListener
 * installs an EndlessLinearOnScrollListener that reports to this page both as lazy-load listener
 * and as significant-motion listener. onVerticalScroll uses those reports to show or hide the
 * bottom tab bar. The footer's buttons either retry loading or open a diagnostics screen whose
 * result also triggers a retry. showLoadingState, showLoadingError and hideLoadingError switch the
 * footer between its spinner and its retry panel.
 */
package ng.jiji.app.common.page.list;

import android.content.Intent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ng.jiji.app.R;
import ng.jiji.app.pages.info.NetworkDiagnosticsPage;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.views.bars.BottomTabBar;
import ng.jiji.views.cells.RetryFooterHolder;
import ng.jiji.views.recyclerview.EndlessLinearOnScrollListener;
import ng.jiji.views.recyclerview.ILazyLoadListener;
import ng.jiji.views.recyclerview.PausableScrollListener;

public abstract class BaseLazyItemListPage extends BaseItemListPage
		implements ILazyLoadListener, SwipeRefreshLayout.OnRefreshListener, EndlessLinearOnScrollListener.ISignificantMotionListener {

	protected RetryFooterHolder retryFooter;
	private SwipeRefreshLayout swipe;

	@Override
	public void bindSubviews(View v){
		super.bindSubviews(v);
		swipe = v.findViewById(R.id.swipe);
		// The layout may have no swipe view, in which case pull-to-refresh is simply not wired.
		if(swipe != null){
			swipe.setOnRefreshListener(this);
			swipe.setColorSchemeColors(getResources().getColor(R.color.green));
			swipe.setProgressViewOffset(true,
					getResources().getDimensionPixelSize(R.dimen.swipe_spinner_start),
					getResources().getDimensionPixelSize(R.dimen.swipe_spinner_offset));
		}
	}

	@Override
	protected PausableScrollListener createScrollListener() {
		// Called from initList after layoutManager is assigned, so the listener gets the real
		// layout manager, not null.
		return new EndlessLinearOnScrollListener(layoutManager)
				.withLazyLoadListener(this)
				.withSignificantMotionListener(this);
	}

	/**
	 * оповещение о скролле списка
	 */
	@Override
	public void onVerticalScroll(int dx, int dy) {
		// The tab bar is adjusted only when the page's bottom bar is not hidden, a tab bar exists
		// and the item height is positive; with height 0 it is left as is. show gets true when dx
		// is negative or dy is below one item height. For example, with height 300, a dy of 120
		// passes true and a dy of 450 passes false.
		if(isFinishing()) return;
		if(getBottomBarAppearance() != BarAppearance.HIDDEN) {
			BottomTabBar tabbar = callbacks.tabbar();
			if (tabbar != null) {
				int height = getItemViewHeight();
				if(height > 0) {
					tabbar.show(dx < 0 || dy < height);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.but_retry){

			onRetryLoadingData();

		} else if(v.getId() == R.id.but_diagnostics) {
			Intent intent = new Intent(getContext(), NetworkDiagnosticsPage.class);
			// 3561 is the request code that onModalActivityResult matches.
			startActivityForResult(intent, 3561);
		} else super.onClick(v);
	}

	@Override
	protected void setupFooters() {
		super.setupFooters();
		// The footer is created once per page, so calling setupAdapter again adds no second
		// footer; createRetryFooter may return null to have no footer at all.
		if(retryFooter == null) {
			retryFooter = createRetryFooter();
			if(retryFooter != null)
				adapter.addFooter(retryFooter);
		}
	}

	protected RetryFooterHolder createRetryFooter(){
		// The view is created with the list as parent, and this page is passed in; its onClick
		// handles but_retry and but_diagnostics.
		return new RetryFooterHolder(RetryFooterHolder.createView(list, false), this);
	}

	public void showLoadingState(boolean loading) {
		if (retryFooter != null) {
			retryFooter.showLoadingState(loading);
			// Starting a load also hides the retry panel, so the spinner and the retry panel don't
			// show at once.
			if (loading)
				retryFooter.showRetryPanel(false);
		}
	}

	public void showLoadingError() {
		if (retryFooter != null) {
			retryFooter.showLoadingState(false);
			retryFooter.showRetryPanel(true);
		}
	}

	public void hideLoadingError() {
		if (retryFooter != null) {
			retryFooter.showRetryPanel(false);
		}
	}

	@Override
	public void onRefresh(){
		// Resets the scroll listener's stored scroll info, hides any error and stops the swipe
		// spinner at once.
		if(scrollListener != null)
			scrollListener.resetScrollInfo();
		hideLoadingError();
		if(swipe != null) swipe.setRefreshing(false);
	}

	protected void onRetryLoadingData() {
		hideLoadingError();
	}

	@Override
	protected void onModalActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the diagnostics screen triggers a retry, whatever its resultCode.
		if(requestCode == 3561)
			onRetryLoadingData();
		else
			super.onModalActivityResult(requestCode, resultCode, data);
	}

	/**
	 * высота любого элемента списка, или 0, если они разные;
	 * используется для контроля видимости нижней панели.
	 * @return высота элемента списка или 0
	 */
	protected int getItemViewHeight() {
		// The default 0 turns off the tab bar handling in onVerticalScroll.
		return 0;
	}

	@Override
	public void onScrolledToEnd() {}

}
