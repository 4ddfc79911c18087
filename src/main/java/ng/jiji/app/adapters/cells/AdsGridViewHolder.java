/*
 * Binds an AdItem into a grid cell for another seller's ads. It tags the item view with the ad for
 * the shared click listener, loads the image at low priority, and fills the title, price and a
 * viewed marker from the global views tracker. Unlike the list holders, it has no check that skips
 * rebinding the same ad.
 */
package ng.jiji.app.adapters.cells;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.imageloader.ImageLoader;

public class AdsGridViewHolder extends RecyclerView.ViewHolder {

    public static final int SELLER_LAYOUT = R.layout.item_other_seller_ad;

    private TextView title;
    private TextView price;
    private ImageView image;
    private TextView viewed;

    public AdsGridViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.adTitle);
        price = (TextView) itemView.findViewById(R.id.adPrice);
        image = (ImageView) itemView.findViewById(R.id.adImage);
        viewed = (TextView) itemView.findViewById(R.id.adViewed);

        itemView.setOnClickListener(listener);
    }

    public void fillAd(final AdItem value, ImageLoader imageLoader, int imageBestSize) {
        // The click listener set in the constructor gets the tapped ad through this tag.
        itemView.setTag(value);

        try {
            String url = value.getImgUrl();
            // An empty URL is passed as null, so the loader gets empty and missing URLs the same
            // way.
            imageLoader.load(url != null && url.isEmpty() ? null : url)
                    .at(0)
                    .lowPriority(true)
                    .placeHolder(R.drawable.default_no, ImageView.ScaleType.CENTER_INSIDE)
                    .width(imageBestSize)
                    .intoView(image);
        } catch(Exception e) {
            // Any exception while building or starting the load is printed and swallowed, so the
            // text fields below are still filled.
            e.printStackTrace();
        }

        if (title != null) {
            title.setText(value.getTitle());
        }
        if (price != null) {
            price.setText(value.getPriceText());
        }
        if (viewed != null) {
            boolean viewed = JijiApp.app().getGlobalViewsTracker().isViewedAdvert(value.getId());
            // The marker shows only for ads the global tracker has seen, and it sets the grid
            // background each time it is shown.
            if (viewed) {
                this.viewed.setVisibility(View.VISIBLE);
                this.viewed.setBackgroundResource(R.drawable.viewed_grid_bg);
            } else {
                this.viewed.setVisibility(View.GONE);
            }
        }
    }
}
