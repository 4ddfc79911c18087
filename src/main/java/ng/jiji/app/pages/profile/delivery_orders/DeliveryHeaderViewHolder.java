/*
 * Builds the header row of the delivery list with two tabs, new order and order list, which share
 * one click listener. The boolean marks exactly one tab as both activated and selected, so passing
 * true highlights the order-list tab.
 */
package ng.jiji.app.pages.profile.delivery_orders;

import android.view.View;

import ng.jiji.app.R;
import ng.jiji.views.cells.TypedViewHolder;

public class DeliveryHeaderViewHolder extends TypedViewHolder {

    public static final int LAYOUT = R.layout.block_delivery_header;

    public DeliveryHeaderViewHolder(View itemView, boolean isSelectedTabOrderList, View.OnClickListener l) {
        super(itemView, LAYOUT);

        View btnNew = itemView.findViewById(R.id.tab_new_order);
        btnNew.setOnClickListener(l);
        btnNew.setActivated(!isSelectedTabOrderList);
        btnNew.setSelected(!isSelectedTabOrderList);
        View btnOrders = itemView.findViewById(R.id.tab_order_list);
        btnOrders.setOnClickListener(l);
        btnOrders.setActivated(isSelectedTabOrderList);
        btnOrders.setSelected(isSelectedTabOrderList);
    }

}
