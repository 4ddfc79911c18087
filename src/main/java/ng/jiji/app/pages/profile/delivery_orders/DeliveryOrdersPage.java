/*
 * Shows the user's delivery orders as a lazily loaded list under a two-tab header, acting as the
 * view for DeliveryOrdersPresenter, which holds the list logic. The page turns tab clicks,
 * pull-to-refresh, retry and scroll-to-end into presenter calls. The presenter hands orders back
 * through showOrders, which replaces the adapter's items. Presenter state is read from the page's
 * request when the view is created and written back to it in prepareToLeave.
 */
package ng.jiji.app.pages.profile.delivery_orders;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseLazyItemListPage;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.views.bars.BarAppearance;

public class DeliveryOrdersPage extends BaseLazyItemListPage
        implements DeliveryOrdersPresenter.IView {

    private DeliveryOrdersAdapter adapter;

    private DeliveryOrdersPresenter presenter;

    public DeliveryOrdersPage() {
        super();
        layout_2 = R.layout.fragment_delivery_orders;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is created and restored from the request before subviews are bound, and
        // present runs only after initList has set up the list.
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
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tab_new_order) {
            // Replaces this page in navigation with the new-delivery screen instead of stacking
            // it.
            getRouter().openWithAnim(RequestBuilder.makeDelivery(), NavigationParams.REPLACE());
        } else if (id == R.id.tab_order_list) {
            presenter.refreshOrders();
        } else if (id == R.id.delivery_order) {
            // Reads back the order that the row holder stored as its tag and opens its details
            // from its JSON form.
            open(RequestBuilder.makeDeliveryOrder(((DeliveryOrder) view.getTag()).asJSON()));
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void setupHeaders() {
        super.setupHeaders();
        // Passing true marks the order-list tab as the current one on this page.
        adapter.addHeader(new DeliveryHeaderViewHolder(
                getLayoutInflater().inflate(DeliveryHeaderViewHolder.LAYOUT, list, false),
                true, this));
    }

    @Override
    public void prepareToLeave() {
        super.prepareToLeave();
        presenter.saveState(request);
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }

    @Override
    protected DeliveryOrdersAdapter createAdapter() {
        adapter = new DeliveryOrdersAdapter(getApplicationContext(), this);
        return adapter;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.delivery);
    }

    @Override
    public void showOrders(List<? extends DeliveryOrder> orders) {
        adapter.setItems(orders);
    }

    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        // Retrying a failed load resumes paging, just as reaching the list end does.
        presenter.loadMoreOrders();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        presenter.refreshOrders();
    }

    @Override
    public void onScrolledToEnd() {
        super.onScrolledToEnd();
        presenter.loadMoreOrders();
    }

}
