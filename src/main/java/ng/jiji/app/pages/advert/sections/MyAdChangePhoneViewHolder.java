/*
 * Holds the change-phone block of an owner's ad and routes taps on its inner block to the supplied
 * click listener.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.View;

import ng.jiji.app.R;
import ng.jiji.views.cells.TypedViewHolder;

class MyAdChangePhoneViewHolder extends TypedViewHolder
{
    static final int LAYOUT = R.layout.block_ad_change_phone;

    MyAdChangePhoneViewHolder(View itemView, View.OnClickListener clickListener)
    {
        super(itemView, LAYOUT);
        itemView.findViewById(R.id.change_phone_block).setOnClickListener(clickListener);
    }
}
