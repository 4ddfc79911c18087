/*
 * Lists the user's delivery orders under a header, leaving loading, refresh and paging to
 * DeliveryOrdersPresenter, which returns results through showOrders. onViewCreated gives the
 * presenter the request before binding views, and asks it to present only after the list exists.
 * Taps open a new-order page, reload the list, or open a tapped order's detail page. When the page
 * leaves, the presenter saves its state into the request.
 */
package ng.jiji.app.pages.profile_new.delivery_orders;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseLazyItemListPage;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.profile.delivery_orders.DeliveryHeaderViewHolder;
import ng.jiji.app.views.bars.BarAppearance;

@SuppressWarnings("FieldCanBeLocal")
public class DeliveryOrdersPage extends BaseLazyItemListPage implements DeliveryOrdersPresenter.IView {

	private DeliveryOrdersPresenter presenter;

	private DeliveryOrdersAdapter adapter;

	public DeliveryOrdersPage() {
		layout = R.layout.fragment_delivery_orders;
	}

	@Override protected CharSequence getTitle() {
		return getString(R.string.delivery);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		presenter = new DeliveryOrdersPresenter(this);
		presenter.setInitialData(request);

		bindSubviews(view);

		presenter.present();
	}

	@Override
	public void bindSubviews(View view) {
		super.bindSubviews(view);
		initList();
	}

	@Override
	protected void setupHeaders() {
		super.setupHeaders();
		// Relies on adapter already being assigned, which happens as a side effect of
		// createAdapter.
		adapter.addHeader(new DeliveryHeaderViewHolder(getLayoutInflater()
			.inflate(DeliveryHeaderViewHolder.LAYOUT, list, false), true, this));
	}

	@Override public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tab_new_order) {
			getRouter().openWithAnim(RequestBuilder.makeDelivery(), NavigationParams.REPLACE());
		} else if (id == R.id.tab_order_list) {
			presenter.refreshOrders();
		} else if (id == R.id.delivery_order) {
			// The tag is the DeliveryOrder set by DeliveryOrderViewHolder.fill; its JSON becomes
			// the detail page's request data.
			PageRequest request = RequestBuilder.makeDeliveryOrder(((DeliveryOrder)v.getTag()).asJSON());
			open(request);
		} else super.onClick(v);
	}

	@Override public void prepareToLeave() {
		super.prepareToLeave();
		presenter.saveState(request);
	}

	@Override protected BarAppearance getBottomBarAppearance() {
		return BarAppearance.HIDDEN;
	}

	@Override protected DeliveryOrdersAdapter createAdapter() {
		return adapter = new DeliveryOrdersAdapter(getApplicationContext(), this);
	}

	@Override public void showOrders(List<? extends DeliveryOrder> orders) {
		adapter.setItems(orders);
	}

	/**
	 * A retry after a failed load asks for more orders, the same call made when the list is
	 * scrolled to its end.
	 */
	@Override protected void onRetryLoadingData() {
		super.onRetryLoadingData();
		presenter.loadMoreOrders();
	}

	@Override public void onRefresh() {
		super.onRefresh();
		presenter.refreshOrders();
	}

	@Override public void onScrolledToEnd() {
		super.onScrolledToEnd();
		presenter.loadMoreOrders();
	}
}
