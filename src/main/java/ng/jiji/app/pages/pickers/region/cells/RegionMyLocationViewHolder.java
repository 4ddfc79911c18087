/*
 * Holds the my-location cell. The click listener sits on the text view, and setRegion stores the
 * region as that view's tag, so the listener can read it from the clicked view.
 */
package ng.jiji.app.pages.pickers.region.cells;

import android.view.View;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.regions.entities.Region;
import ng.jiji.views.cells.StaticViewHolder;

public class RegionMyLocationViewHolder extends StaticViewHolder {

    public static final int LAYOUT = R.layout.item_my_location;

    private TextView myLocationText;

    public RegionMyLocationViewHolder(View item, View.OnClickListener clickListener) {
        super(item, LAYOUT);
        // The layout must contain this view, or setting the listener fails.
        myLocationText = item.findViewById(R.id.my_location);
        myLocationText.setOnClickListener(clickListener);
    }

    public void setMyLocation(CharSequence title) {
        myLocationText.setText(title);
    }

    public void setRegion(Region region) {
        myLocationText.setTag(region);
    }

}
