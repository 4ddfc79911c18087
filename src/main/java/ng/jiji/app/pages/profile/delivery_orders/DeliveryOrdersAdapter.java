/*
 * Adapts a list of delivery orders to rows, with every order using the one delivery-order layout
 * and the click listener passed in at construction.
 */
package ng.jiji.app.pages.profile.delivery_orders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ng.jiji.views.adapters.BaseItemAdapter;

class DeliveryOrdersAdapter extends BaseItemAdapter<DeliveryOrder, DeliveryOrderViewHolder> {

    DeliveryOrdersAdapter(Context context, View.OnClickListener listener) {
        super(context, listener);
    }

    @Override
    protected int getItemLayout(DeliveryOrder o) {
        return DeliveryOrderViewHolder.LAYOUT;
    }

    /**
     * The layout id returned by getItemLayout also serves as the view type checked here. Any other
     * type, such as a header's, is left to the base adapter.
     */
    @Override
    protected DeliveryOrderViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == DeliveryOrderViewHolder.LAYOUT) {
            return new DeliveryOrderViewHolder(inflate(viewType, parent), listener);
        }
        return super.onCreateItemViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(DeliveryOrderViewHolder holder, int position) {
        holder.fill(getItemAt(position));
    }


}
