/*
 * Holds the block shown when there are no active ads and forwards taps on its post-ad button to
 * the given click listener.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.View;

import ng.jiji.app.R;
import ng.jiji.views.cells.TypedViewHolder;

public class NoActiveAdsViewHolder extends TypedViewHolder {

    static final int LAYOUT = R.layout.block_no_active_ads;

    NoActiveAdsViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView, LAYOUT);

        itemView.findViewById(R.id.post_ad_button)
                .setOnClickListener(clickListener);
    }

}
