/*
 * Adapts a list of delivery orders to DeliveryOrderViewHolder rows, giving each row the click
 * listener passed in by the page.
 */
package ng.jiji.app.pages.profile_new.delivery_orders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import ng.jiji.views.adapters.BaseItemAdapter;

class DeliveryOrdersAdapter extends BaseItemAdapter<DeliveryOrder, DeliveryOrderViewHolder> {
	DeliveryOrdersAdapter(Context context, View.OnClickListener listener) {
		super(context, listener);
	}
	@Override protected @LayoutRes int getItemLayout(DeliveryOrder item) { return DeliveryOrderViewHolder.LAYOUT; }
	/**
	 * The view type is the layout id returned by getItemLayout, so only that id builds an order
	 * row; any other view type is left to the base adapter.
	 */
	@NonNull @Override protected DeliveryOrderViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == DeliveryOrderViewHolder.LAYOUT)
			return new DeliveryOrderViewHolder(inflate(viewType, parent), listener);
		return super.onCreateItemViewHolder(parent, viewType);
	}
	@Override protected void onBindItemViewHolder(@NonNull DeliveryOrderViewHolder holder, int position) {
		holder.fill(getItemAt(position));
	}
}
