/*
 * Base for pages that show a vertical RecyclerView. bindSubviews finds the list, tracks whether
 * scrolling is idle and sets the item animator. initList must run after bindSubviews because it
 * uses list; it installs the layout manager, adapter, headers, footers and optional scroll
 * listener, each from an overridable factory method. saveScrollPosition records the first visible
 * adapter position, a selected item index and a pixel offset into the inherited request, and
 * restoreScrollPosition replays them on the list.
 */
package ng.jiji.app.common.page.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.animations.recycleview.animators.BaseItemAnimator;
import ng.jiji.animations.recycleview.animators.FadeInRightAnimator;
import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.views.adapters.BaseHeaderFooterAdapter;
import ng.jiji.views.recyclerview.ForwardPrecachedLayoutManager;
import ng.jiji.views.recyclerview.PausableScrollListener;

public abstract class BaseItemListPage extends BasePage {

	protected RecyclerView list;
	protected BaseHeaderFooterAdapter<? extends RecyclerView.ViewHolder> adapter;
	protected LinearLayoutManager layoutManager;
	protected PausableScrollListener scrollListener;
	/**
	 * Starts true; the listener added in bindSubviews sets it false while the list is dragged or
	 * settling and true again once it is idle.
	 */
	protected boolean isScrollStateIdle = true;


	/** пустой layoutManager; переопределённые классы должны создать новый instance; */
	protected LinearLayoutManager createLayoutManager(){
		return new ForwardPrecachedLayoutManager(getContext(), RecyclerView.VERTICAL, false);
	}

	/** пустой адаптер; переопределённые классы должны создать новый instance; */
	protected abstract BaseHeaderFooterAdapter<? extends RecyclerView.ViewHolder> createAdapter();

	/** переопределённые классы для предотвращения прогрузки новых данных при прокрутке списка
	 возвращают PausableScrollListener, возвращаемый по умолчанию NULL;
	 * */
	protected PausableScrollListener createScrollListener(){
		// With null, initList adds no second scroll listener to the list.
		return null;
	}

	/** выбор анимации изменения элементов списка; null = без анимации */
	protected BaseItemAnimator createItemAnimator() {
		return new FadeInRightAnimator();
	}

	public void bindSubviews(View view){
		list = view.findViewById(R.id.list);

		// Fires on every scroll state change, but only the change to SCROLL_STATE_IDLE calls
		// onUserFinishedScrolling, so the hook runs once each time the list comes to rest rather
		// than on every frame.
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if(newState == RecyclerView.SCROLL_STATE_IDLE) {
					isScrollStateIdle = true;
					onUserFinishedScrolling();
				} else {
					isScrollStateIdle = false;
				}
			}
		});

		// A null animator leaves the RecyclerView's default item animator in place rather than
		// removing it.
		BaseItemAnimator animator = createItemAnimator();
		if(animator != null)
			list.setItemAnimator(animator);
	}

	protected void onUserFinishedScrolling(){

	}

	/**
	 * Order matters: layoutManager is assigned before createScrollListener runs, because the
	 * BaseLazyItemListPage override builds its listener from that field. adapter is assigned
	 * before setupAdapter, whose header and footer hooks call methods on it. list must already be
	 * bound.
	 */
	protected final void initList(){
		layoutManager = createLayoutManager();
		list.setLayoutManager(layoutManager);
		adapter = createAdapter();
		setupAdapter();
		list.setAdapter(adapter);
		scrollListener = createScrollListener();
		if(scrollListener != null)
			list.addOnScrollListener(scrollListener);
	}

	protected void setupAdapter(){
		setupHeaders();
		setupFooters();
	}

	/**
	 * The default removes any headers already on the adapter, leaving the list with none.
	 */
	protected void setupHeaders(){
		adapter.removeHeaders();
	}

	protected void setupFooters(){

	}

	/**
	 * Returns without saving if the list was never initialised or there is no request. A negative
	 * selectedItemIndex means the index is derived: the adapter maps the first completely visible
	 * position to an item index. The offset is the first visible view's top minus the list's top
	 * padding; for example, a top of 40 with padding 16 saves 24. If that view is not found, the
	 * saved position becomes the adapter position of the given selectedItemIndex, with a zero
	 * offset.
	 */
	public final void saveScrollPosition(int selectedItemIndex){
		if(layoutManager == null || adapter == null || request == null) return;
		request.setPageAdapterPosition(layoutManager.findFirstVisibleItemPosition());
		request.setSelectedItemIndex(selectedItemIndex < 0 ? adapter.getItemIndex(layoutManager.findFirstCompletelyVisibleItemPosition()) : selectedItemIndex);

		View v = layoutManager.findViewByPosition(request.getPageAdapterPosition());
		if(v != null)
			request.setPageAdapterExtraOffset(v.getTop() - list.getPaddingTop());
		else{
			request.setSelectedItemIndex(selectedItemIndex);
			request.setPageAdapterPosition(adapter.getAdapterPosition(selectedItemIndex));
			request.setPageAdapterExtraOffset(0);
		}
	}

	public void restoreScrollPosition(){

		// A negative position means nothing was saved. A zero offset uses plain scrollToPosition;
		// otherwise the item's top is placed at the saved offset. request must be set, and
		// layoutManager too in the offset case.
		if(request.getPageAdapterPosition() < 0)
			return;

		if(request.getPageAdapterExtraOffset() == 0)
			list.scrollToPosition(request.getPageAdapterPosition());
		else
			layoutManager.scrollToPositionWithOffset(request.getPageAdapterPosition(), request.getPageAdapterExtraOffset());
	}

}
