/*
 * Holds one delivery order row in a RecyclerView list. The constructor finds the text views and
 * attaches the given click listener to the whole row. fill writes the order's id, package label,
 * fee and colored status. colorForOrderStatus maps a status string to a color and is shared with
 * the order detail page.
 */
package ng.jiji.app.pages.profile_new.delivery_orders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;

public class DeliveryOrderViewHolder extends RecyclerView.ViewHolder {
	public static final int LAYOUT = R.layout.item_delivery_order;

	private TextView orderId;
	private TextView packageLabel;
	private TextView deliveryFee;
	private TextView orderStatus;

	public DeliveryOrderViewHolder(View itemView, View.OnClickListener listener) {
		super(itemView);
		orderId = itemView.findViewById(R.id.order_id);
		packageLabel = itemView.findViewById(R.id.package_label);
		deliveryFee = itemView.findViewById(R.id.delivery_fee);
		orderStatus = itemView.findViewById(R.id.order_status_text);
		itemView.setOnClickListener(listener);
	}

	public void fill(DeliveryOrder order) {
		// The order is stored as the row's tag so a click listener can read it back from the
		// clicked view.
		itemView.setTag(order);
		orderId.setText(String.valueOf(order.getId()));
		packageLabel.setText(order.getPackageLabel());
		// The fee shows as the configured currency symbol, a space, then the fee's string form.
		deliveryFee.setText(String.format("%s %s",
			JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol(),
			String.valueOf(order.getDeliveryFee())));
		orderStatus.setText(order.getStatus());
		orderStatus.setTextColor(colorForOrderStatus(orderStatus.getContext(), order.getStatus()));
	}

	public static int colorForOrderStatus(Context context, String status) {
		// default shares its branch with "waiting" and "placed", so any status not listed gets the
		// text_forth color.
		switch (status) {
			case "waiting":
			case "placed":
			default:
				return ContextCompat.getColor(context, R.color.text_forth);
			case "picking_up":
				return ContextCompat.getColor(context, R.color.orange_active);
			case "delivering":
				return ContextCompat.getColor(context, R.color.orange);
			case "delivered":
				return ContextCompat.getColor(context, R.color.green);
			case "failed":
			case "rejected":
			case "cancelled":
				return ContextCompat.getColor(context, R.color.red_bright);
		}
	}
}
