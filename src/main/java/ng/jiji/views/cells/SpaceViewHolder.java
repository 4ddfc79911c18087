package ng.jiji.views.cells;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.views.R;

/**
 * An empty header of a given height in dp (8 by default) that keeps the first cells off the top.
 */
public class SpaceViewHolder extends StaticViewHolder {

    public SpaceViewHolder(ViewGroup parent) {
        this(parent, 8);
    }

    public SpaceViewHolder(ViewGroup parent, int heightDp) {
        super(new View(parent.getContext()), R.id.space_cell);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(heightDp * parent.getResources().getDisplayMetrics().density)));
    }
}
