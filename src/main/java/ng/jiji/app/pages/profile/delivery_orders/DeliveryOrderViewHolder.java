/*
 * Binds one delivery order to a list row. The constructor looks up the four text views once and
 * attaches the shared click listener, and fill writes the order's id, package label, fee and
 * status into them. The status string also picks the status text colour through
 * colorForOrderStatus, which is static so it needs no holder.
 */
package ng.jiji.app.pages.profile.delivery_orders;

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

    public DeliveryOrderViewHolder(View itemView, View.OnClickListener l) {
        super(itemView);
        orderId = itemView.findViewById(R.id.order_id);
        packageLabel = itemView.findViewById(R.id.package_label);
        deliveryFee = itemView.findViewById(R.id.delivery_fee);
        orderStatus = itemView.findViewById(R.id.order_status_text);

        itemView.setOnClickListener(l);
    }

    public void fill(DeliveryOrder o) {
        // Stores the order on the row so the shared click listener can read it back from the
        // view's tag.
        itemView.setTag(o);

        orderId.setText(String.valueOf(o.getId()));
        packageLabel.setText(o.getPackageLabel());
        // Shows the configured currency symbol, a space, then the fee, so a fee of 1500 reads as
        // the symbol followed by " 1500".
        deliveryFee.setText(String.format("%s %s",
                JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol(),
                String.valueOf(o.getDeliveryFee())));
        orderStatus.setText(o.getStatus());
        orderStatus.setTextColor(colorForOrderStatus(orderStatus.getContext(), o.getStatus()));
    }

    /**
     * Any unlisted status gets the same neutral colour as placed and waiting. A null status throws
     * NullPointerException, since switching on a String dereferences it.
     */
    public static int colorForOrderStatus(Context context, String status) {
        switch (status) {
            case "delivered":
                return ContextCompat.getColor(context, R.color.green);

            case "rejected":
            case "failed":
            case "cancelled":
                return ContextCompat.getColor(context, R.color.red_bright);

            case "picking_up":
                return ContextCompat.getColor(context, R.color.orange_active);

            case "placed":
            case "waiting":
                return ContextCompat.getColor(context, R.color.text_forth);

            case "delivering":
                return ContextCompat.getColor(context, R.color.orange);

            default:
                return ContextCompat.getColor(context, R.color.text_forth);
        }
    }

}
