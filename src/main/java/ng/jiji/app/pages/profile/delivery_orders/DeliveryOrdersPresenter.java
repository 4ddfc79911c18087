package ng.jiji.app.pages.profile.delivery_orders;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.utils.interfaces.Status;

class DeliveryOrdersPresenter extends BasePresenter<DeliveryOrdersPresenter.IView> {

    private DeliveryGateway gateway;

    /**
     * The next page to fetch, starting at 1. It advances only after a non-empty response.
     */
    private int page = 1;
    private List<DeliveryOrder> orders;
    private boolean hasMore = true;

    private boolean isLoading = false;

    DeliveryOrdersPresenter(IView view) {
        super(view);
        gateway = new DeliveryGateway(JijiApp.app().getApiService());
    }

    void setInitialData(PageRequest request) {
        page = request.getPage();
        // Values below 1 are clamped to 1.
        if (page <= 1) page = 1;
        hasMore = request.canFetchMore();
        isLoading = false;

        DeliveryOrdersResponse.Parser parser = new DeliveryOrdersResponse.Parser();
        orders = parser.parseOrders(request.getData());
    }

    void saveState(PageRequest request) {
        request.setPage(page);
        request.setCanFetchMore(hasMore);
        DeliveryOrdersResponse.Parser parser = new DeliveryOrdersResponse.Parser();
        request.setData(parser.toJSON(orders));
    }

    void present() {
        if (orders == null) {
            // Null orders means nothing was restored, so loading starts from scratch.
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
        // Prevents overlapping requests and fetching past the end.
        if (isLoading || !hasMore) return;
        isLoading = true;

        view.showLoadingState(true);
        final List<DeliveryOrder> target = orders;
        gateway.getOrders(page, response -> {
            // A reply to a request that a refresh has replaced is dropped.
            if (target != orders) return;
            // Cleared before the finishing check, so a closed view does not leave loading blocked.
            isLoading = false;
            if (view == null || view.isFinishing()) {
                return;
            }
            isLoading = false;
            view.showLoadingState(false);

            // page is unchanged here, so a retry refetches the same page.
            if (response.getStatus() == Status.S_ERROR) {
                view.showLoadingError();
            } else if (view.handleError(response.getStatus(), response.getErrorBody())) {
                return;
            } else if (response.isSuccess()) {
                final List<DeliveryOrder> loadedOrders = response.getResult().getOrders();
                // An empty page is the only end signal. A short, non-empty page keeps hasMore
                // true.
                if (loadedOrders.isEmpty()) {
                    hasMore = false;
                } else {
                    orders.addAll(loadedOrders);
                    view.showOrders(orders);
                    page++;
                }
            }
        });
    }

    void refreshOrders() {
        // The view keeps showing the old list until the first page arrives.
        resetList();
        loadMoreOrders();
    }

    interface IView extends IBasePageView {

        void showOrders(List<? extends DeliveryOrder> orders);

        void showLoadingError();

        void showLoadingState(boolean loadingState);
    }

}
