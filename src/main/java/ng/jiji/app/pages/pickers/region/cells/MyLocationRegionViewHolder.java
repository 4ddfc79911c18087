package ng.jiji.app.pages.pickers.region.cells;

import android.view.View;

import ng.jiji.views.recyclerview.CheckableTextViewHolder;

/**
 * The "my location" row of the region picker: a checkable text row (its own view type) whose
 * title tells where the search for the user's location stands.
 */
public class MyLocationRegionViewHolder extends CheckableTextViewHolder {

    public static final int LAYOUT = CheckableTextViewHolder.LAYOUT;

    public MyLocationRegionViewHolder(View view) {
        super(view);
    }
}
