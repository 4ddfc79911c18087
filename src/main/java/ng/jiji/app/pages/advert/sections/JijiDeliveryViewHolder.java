/*
 * Holds the delivery offer block and makes the whole block one tap target for the supplied click
 * listener.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.View;

import ng.jiji.app.R;
import ng.jiji.views.cells.TypedViewHolder;

class JijiDeliveryViewHolder extends TypedViewHolder
{
    static final int LAYOUT = R.layout.block_ad_jiji_delivery;

    JijiDeliveryViewHolder(View itemView, View.OnClickListener clickListener)
    {
        super(itemView, LAYOUT);
        itemView.setOnClickListener(clickListener);
    }
}
