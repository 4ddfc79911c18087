/*
 * Holds the views of one ad row and fills them from an AgentAd: title, formatted price, date with
 * region, an optional phone, the first image, and a status line that the adapter sets separately.
 * The whole row is clickable, and the ad is stored as the row's tag so the shared click listener
 * can tell which ad was tapped.
 */
package ng.jiji.app.pages.agent.company.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ng.jiji.agent.entities.AgentAd;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.imageloader.IImageLoaderHelper;

public class AgentAdvertItemHolder extends RecyclerView.ViewHolder {

    static final int LAYOUT = R.layout.item_agent_company_ads;

    private TextView title;
    private TextView price;
    private TextView region;
    private TextView status;
    private TextView phone;
    private ImageView image;

    AgentAdvertItemHolder(View itemView, View.OnClickListener callback) {
        super(itemView);
        title = itemView.findViewById(R.id.adTitle);
        price = itemView.findViewById(R.id.adPrice);
        region = itemView.findViewById(R.id.adPlaceDate);
        status = itemView.findViewById(R.id.adStatus);
        phone = itemView.findViewById(R.id.adPhone);
        image = itemView.findViewById(R.id.adImage);

        itemView.setOnClickListener(callback);
    }

    /**
     * Price types 1 to 4 map to labels; any other type has none. With no price the label alone is
     * returned, possibly null. Example: type 1 and "500" give "Negotiable: " plus the currency
     * symbol and "500", while type 0 gives just the symbol and "500".
     */
    private static @Nullable String formatPrice(int priceType, @Nullable String price) {
        String priceTitle = null;
        switch (priceType) {
            case 1:
                priceTitle = "Negotiable";
                break;
            case 2:
                priceTitle = "Free";
                break;
            case 3:
                priceTitle = "Swap";
                break;
            case 4:
                priceTitle = "Contact for price";
                break;
        }
        if (price == null) {
            return priceTitle;
        }
        return priceTitle == null
                ? JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + price
                : String.format("%s: %s%s", priceTitle, JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol(), price);
    }

    /**
     * Nulls become empty strings, but the separating space is always kept: a null date with region
     * "Ikeja" gives " Ikeja".
     */
    private static String formatDateRegion(@Nullable String date, @Nullable String title) {
        return String.format(
                "%s %s",
                date == null ? "" : date,
                title == null ? "" : title
        );
    }

    public void fillAd(AgentAd ad, IImageLoaderHelper imageLoaderHelper) {
        // The tag is what the click listener receives through the clicked view.
        itemView.setTag(ad);
        title.setText(ad.getTitle());
        price.setText(formatPrice(ad.getPriceType(), ad.getPrice()));
        region.setText(formatDateRegion(ad.getDateCreated(), ad.getRegionTitle()));

        // The layout may have no phone view, in which case findViewById returned null.
        if (phone != null) {
            phone.setText(ad.getPhone());
        }

        // Only the first image URL is loaded. The no-image drawable is the placeholder, and it is
        // also set directly when there are no URLs.
        List<String> urls = ad.imageUrls();
        if (urls != null && !urls.isEmpty()) {
            imageLoaderHelper.getImageLoader().loadImageUrl(
                    urls.get(0),
                    image,
                    ImageView.ScaleType.CENTER_INSIDE,
                    R.drawable.default_no,
                    ImageView.ScaleType.CENTER_INSIDE,
                    imageLoaderHelper.getImageBestSize()
                    );
        } else {
            image.setImageResource(R.drawable.default_no);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * Used by the adapter after fillAd, so text and colour always reflect the current ad's state.
     */
    void fillStatus(String status, int color) {
        this.status.setText(status);
        this.status.setTextColor(color);
    }
}
