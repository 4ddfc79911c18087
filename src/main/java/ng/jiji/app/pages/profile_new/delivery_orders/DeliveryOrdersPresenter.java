package ng.jiji.app.pages.profile_new.delivery_orders;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.utils.interfaces.Status;

class DeliveryOrdersPresenter extends BasePresenter<DeliveryOrdersPresenter.IView> {

	/**
	 * The next 1-based page to fetch. It advances only after a non-empty result.
	 */
	private int page = 1;
	private boolean hasMore = true;
	private boolean isLoading = false;
	private List<DeliveryOrder> orders;
	private DeliveryGateway gateway;

	DeliveryOrdersPresenter(DeliveryOrdersPresenter.IView view) {
		super(view);

		gateway = new DeliveryGateway(JijiApp.app().getApiService());
	}

	void setInitialData(PageRequest request) {
		this.page = request.getPage();
		// Page values of 0 or below are treated as the first page.
		if (page <= 1) this.page = 1;
		this.hasMore = request.canFetchMore();
		this.isLoading = false;
		// Null when the request carries no data. present() then starts a fresh load.
		this.orders = new DeliveryOrdersResponse.Parser().parseOrders(request.getData());
	}

	void saveState(PageRequest request) {
		request.setPage(page);
		request.setCanFetchMore(hasMore);
		request.setData(new DeliveryOrdersResponse.Parser().toJSON(orders));
	}

	void present() {
		if (orders==null) {
			refreshOrders();
		} else {
			view.showOrders(orders);
		}
	}

	private void resetList() {
		page = 1;
		orders = new ArrayList<>();
		hasMore = true;
		isLoading = false;
	}

	void loadMoreOrders() {
		// Prevents overlapping requests and stops fetching after an empty page.
		if (isLoading || !hasMore) return;
		this.isLoading = true;
		view.showLoadingState(true);
		final List<DeliveryOrder> target = orders;
		gateway.getOrders(page, response->{
			// A reply to a request that a refresh has replaced is dropped.
			if (target != orders) return;
			isLoading = false;
			// The view may be gone when the asynchronous response arrives.
			if (view==null||view.isFinishing()) return;
			isLoading = false;
			view.showLoadingState(false);
			// S_ERROR shows the loading error. A retry calls loadMoreOrders again with the same
			// page, since page did not advance.
			if (response.getStatus() == Status.S_ERROR) {
				view.showLoadingError();
				return;
			}
			if (view.handleError(response.getStatus(), response.getErrorBody()))
				return;
			if (response.isSuccess()) {
				List<DeliveryOrder> newOrders = response.getResult().getOrders();
				if (!newOrders.isEmpty()) {
					orders.addAll(newOrders);
					view.showOrders(orders);
					page++;
				} else hasMore = false;
			}
		});
	}

	void refreshOrders() {
		resetList();
		loadMoreOrders();
	}

	interface IView extends IBasePageView {
		void showOrders(List<? extends DeliveryOrder> orders);
		void showLoadingError();
		void showLoadingState(boolean show);
	}
}
