/*
 * Holds a tappable promo block: the whole view reports taps to the given click listener, and
 * setPromoText replaces its title text.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.View;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.views.cells.TypedViewHolder;

class MyAdPromoCtrViewHolder extends TypedViewHolder
{
    static final int LAYOUT = R.layout.block_advert_promo_ctr_ad;

    private final TextView textView;

    MyAdPromoCtrViewHolder(View itemView, View.OnClickListener clickListener)
    {
        super(itemView, LAYOUT);
        itemView.setOnClickListener(clickListener);
        textView = itemView.findViewById(R.id.promo_title);
    }

    void setPromoText(CharSequence text) {
        textView.setText(text);
    }
}
