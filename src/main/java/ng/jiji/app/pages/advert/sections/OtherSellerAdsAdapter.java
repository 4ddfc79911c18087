/*
 * Feeds a RecyclerView with a seller's ads, using layout resource ids as view types. Ad cells use
 * AdsGridViewHolder.SELLER_LAYOUT, and an optional trailing text cell uses
 * item_other_seller_ads_text. setData replaces the list, the see-more flag and the text cell's
 * label together, then redraws everything. The item count and the view-type rule both read those
 * fields, so the text cell appears only at the index just past the last ad.
 */
package ng.jiji.app.pages.advert.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.adapters.cells.AdsGridViewHolder;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.views.cells.SimpleTextHolder;

class OtherSellerAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private List<AdItem> data;
    private View.OnClickListener listener;
    /**
     * Pixel size read once from R.dimen.ads_width and handed to each ad cell when it is bound.
     */
    private int imageSize;

    private boolean showSeeMoreAds = false;
    private CharSequence headerCellText = null;

    OtherSellerAdsAdapter(Context context, ImageLoader imageLoader, View.OnClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.imageLoader = imageLoader;
        imageSize = inflater.getContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.ads_width);
    }

    /**
     * The list is kept by reference, not copied. Until the first call it is null, which makes the
     * item count zero.
     */
    public void setData(List<AdItem> data, boolean seeMore, CharSequence headerText) {
        showSeeMoreAds = seeMore;
        this.data = data;
        headerCellText = headerText;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with three ads and showSeeMoreAds set, positions 0 to 2 are ad cells and
        // position 3 is the text cell.
        if (data == null || (showSeeMoreAds && position == data.size())) {
            return R.layout.item_other_seller_ads_text;
        } else {
            return AdsGridViewHolder.SELLER_LAYOUT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.item_other_seller_ads_text) {
            SimpleTextHolder result = new SimpleTextHolder(
                    inflater.inflate(viewType, parent, false),
                    viewType,
                    R.id.title
            );
            // Both cell types send item taps to the same listener, which receives the clicked item
            // view.
            result.itemView.setOnClickListener(listener);
            return result;
        } else {
            AdsGridViewHolder result = new AdsGridViewHolder(
                    inflater.inflate(AdsGridViewHolder.SELLER_LAYOUT, parent, false),
                    listener
            );
            result.itemView.setOnClickListener(listener);
            return result;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad cells bind the AdItem at their position; the text cell shows headerCellText, which
        // may be null.
        if (holder instanceof AdsGridViewHolder) {
            ((AdsGridViewHolder) holder).fillAd(data.get(position), imageLoader, imageSize);
        } else if (holder instanceof SimpleTextHolder) {
            ((SimpleTextHolder) holder).setText(headerCellText);
        }
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        if (!showSeeMoreAds) {
            return data.size();
        }
        // One extra slot for the trailing text cell.
        return data.size() + 1;
    }
}
