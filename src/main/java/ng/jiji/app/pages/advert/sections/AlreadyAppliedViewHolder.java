/*
 * Holds the already-applied block, inflated from its fixed layout, with no behaviour beyond its
 * view type.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.View;

import ng.jiji.app.R;
import ng.jiji.views.cells.TypedViewHolder;

class AlreadyAppliedViewHolder extends TypedViewHolder
{
    static final int LAYOUT = R.layout.block_already_applied;

    AlreadyAppliedViewHolder(View itemView)
    {
        super(itemView, LAYOUT);
    }
}
