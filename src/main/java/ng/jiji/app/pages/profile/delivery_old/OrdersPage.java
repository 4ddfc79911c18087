package ng.jiji.app.pages.profile.delivery_old;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.common.entities.delivery.OrderItem;
import ng.jiji.app.common.entities.delivery.PurchaseItem;
import ng.jiji.app.common.page.list.BaseLazyItemListPage;
import ng.jiji.app.storage.repository.base.ProviderResponse;
import ng.jiji.app.storage.repository.delivery.DeliveryOrdersProvider;
import ng.jiji.app.storage.repository.delivery.DeliveryPurchasesProvider;
import ng.jiji.utils.json.JSON;
import ng.jiji.views.adapters.BaseItemAdapter;

import org.json.JSONObject;

/**
 * Delivery orders: the seller's orders and the buyer's purchases, each from its cached provider.
 * A buyer cancels a purchase that is still new by tapping it.
 */
public class OrdersPage extends BaseLazyItemListPage implements IOrdersView {

    private Tab tab = Tab.SELLER_ORDERS;
    private DeliveryOrdersProvider ordersProvider;
    private DeliveryPurchasesProvider purchasesProvider;
    private OrdersAdapter ordersAdapter;
    private View ordersTab;
    private View purchasesTab;
    private boolean isLoading = false;
    private boolean hasMore = true;

    public OrdersPage() {
        layout = R.layout.fragment_delivery_home;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.delivery);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ordersProvider = new DeliveryOrdersProvider(getApplicationContext());
        purchasesProvider = new DeliveryPurchasesProvider(getApplicationContext());
        bindSubviews(view);
        int index = request.getId();
        showTab(index >= 0 && index < Tab.values().length ? Tab.values()[index] : Tab.SELLER_ORDERS);
    }

    @Override
    public void bindSubviews(View view) {
        super.bindSubviews(view);
        ordersTab = view.findViewById(R.id.tab_orders);
        purchasesTab = view.findViewById(R.id.tab_purchases);
        ordersTab.setOnClickListener(this);
        purchasesTab.setOnClickListener(this);
        initList();
    }

    @Override
    protected OrdersAdapter createAdapter() {
        return ordersAdapter = new OrdersAdapter(getApplicationContext(), this);
    }

    @Override
    public void showTab(Tab tab) {
        this.tab = tab;
        // The tab is kept in the request, so the page comes back on it.
        request.setId(tab.ordinal());
        ordersTab.setActivated(tab == Tab.SELLER_ORDERS);
        purchasesTab.setActivated(tab == Tab.BUYER_PURCHASES);
        ordersAdapter.setItems(Collections.emptyList());
        hasMore = true;
        isLoading = false;
        loadMore();
    }

    private void loadMore() {
        if (isLoading || !hasMore) {
            return;
        }
        isLoading = true;
        showLoadingState(true);
        final Tab loadingTab = tab;
        if (tab == Tab.SELLER_ORDERS) {
            ordersProvider.getNextItems((List<OrderItem> items, ProviderResponse response) -> {
                List<JSONObject> json = new ArrayList<>();
                if (items != null) for (OrderItem item : items) json.add(item.toJSON());
                showItems(loadingTab, json, response);
            });
        } else {
            purchasesProvider.getNextItems((List<PurchaseItem> items, ProviderResponse response) -> {
                List<JSONObject> json = new ArrayList<>();
                if (items != null) for (PurchaseItem item : items) json.add(item.toJSON());
                showItems(loadingTab, json, response);
            });
        }
    }

    private void showItems(Tab loadingTab, List<JSONObject> items, ProviderResponse response) {
        // An answer for a tab that is no longer shown is dropped.
        if (isFinishing() || loadingTab != tab) {
            return;
        }
        isLoading = false;
        showLoadingState(false);
        if (response.getStatus() != ProviderResponse.Status.SUCCESS) {
            showLoadingError();
            return;
        }
        hasMore = response.hasMore();
        ordersAdapter.appendItems(items);
    }

    private void reload() {
        ordersProvider.resetCache();
        purchasesProvider.resetCache();
        showTab(tab);
    }

    private void cancelPurchase(JSONObject purchase) {
        JijiApp.app().getApi().cancelDeliveryOrder(purchase.optInt("id"), (result, status) -> {
            if (isFinishing() || handleError(status, result)) {
                return;
            }
            showInstantMessage(2000, R.string.order_cancelled);
            reload();
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_orders) {
            showTab(Tab.SELLER_ORDERS);
        } else if (id == R.id.tab_purchases) {
            showTab(Tab.BUYER_PURCHASES);
        } else if (id == R.id.delivery_order) {
            JSONObject item = (JSONObject) v.getTag();
            if (tab == Tab.BUYER_PURCHASES && "new".equals(JSON.optString(item, "status"))) {
                cancelPurchase(item);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reload();
    }

    @Override
    public void onScrolledToEnd() {
        super.onScrolledToEnd();
        loadMore();
    }

    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        loadMore();
    }

    private static class OrdersAdapter extends BaseItemAdapter<JSONObject, OrderViewHolder> {

        OrdersAdapter(Context context, View.OnClickListener listener) {
            super(context, listener);
        }

        @Override
        protected int getItemLayout(JSONObject item) {
            return R.layout.item_delivery_order;
        }

        @Override
        protected OrderViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            if (viewType == R.layout.item_delivery_order) {
                return new OrderViewHolder(inflate(viewType, parent), listener);
            }
            return super.onCreateItemViewHolder(parent, viewType);
        }

        @Override
        protected void onBindItemViewHolder(OrderViewHolder holder, int position) {
            holder.bind(getItemAt(position));
        }
    }

    private static class OrderViewHolder extends RecyclerView.ViewHolder {

        private final TextView orderId;
        private final TextView title;
        private final TextView fee;
        private final TextView status;

        OrderViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);
            orderId = itemView.findViewById(R.id.order_id);
            title = itemView.findViewById(R.id.package_label);
            fee = itemView.findViewById(R.id.delivery_fee);
            status = itemView.findViewById(R.id.order_status_text);
        }

        void bind(JSONObject item) {
            itemView.setTag(item);
            orderId.setText("#" + item.optLong("id"));
            JSONObject advert = item.optJSONObject("advert");
            title.setText(advert != null ? JSON.optString(advert, "title", "") : JSON.optString(item, "address", ""));
            fee.setText(JSON.optString(item, "fee", ""));
            status.setText(JSON.optString(item, "status", ""));
        }
    }
}
