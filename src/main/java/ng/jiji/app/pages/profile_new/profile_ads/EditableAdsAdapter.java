/*
 * Recycler adapter for a user's own ads, built on AdvertAdapter. AdItem rows are given the
 * EditAdHolder layout, and the click listener passed in is handed to each of those holders.
 * setItems replaces the backing list, while appendItems extends it and sends a range insert
 * notification when rows were added. Any other item or holder type falls back to the parent
 * adapter.
 */
package ng.jiji.app.pages.profile_new.profile_ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.adapters.AdvertAdapter;
import ng.jiji.app.adapters.cells.BaseAdViewHolder;
import ng.jiji.app.adapters.cells.EditAdHolder;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.imageloader.ImageLoader;

public class EditableAdsAdapter extends AdvertAdapter {

    /**
     * Stores the loader in the inherited imageLoader field before passing it to setupImageLoader.
     */
    protected EditableAdsAdapter(final Context context,
                                 final View.OnClickListener clickListener,
                                 final ImageLoader imageLoader) {
        super(context, clickListener);

        this.imageLoader = imageLoader;
        setupImageLoader(imageLoader);
    }

    public EditableAdsAdapter(final Context context, final View.OnClickListener clickListener) {
        this(context, clickListener, new ImageLoader(context, 1, true));
    }

    @Override
    public void setItems(final List<? extends IListItem> models) {
        if (models == null) {
            this.itemList = null;
        } else {
            this.itemList = new ArrayList<>(models);
        }
        notifyDataSetChanged();
    }

    @Override
    public void appendItems(final List<? extends IListItem> models) {
        if (itemList == null) {
            itemList = new ArrayList<>();
        }
        final int toPos = itemsCount();
        if (models != null) {
            itemList.addAll(models);
        }

        final int inserted = itemsCount() - toPos;

        if (inserted > 0) {
            notifyItemsAppended(toPos, inserted);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    protected int getItemLayout(IListItem item) {
        if (item instanceof AdItem) {
            return EditAdHolder.LAYOUT;
        }
        return 0;
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder h, final int position) {
        if (h instanceof EditAdHolder) {
            final AdItem ad = (AdItem) itemList.get(position);
            ((EditAdHolder)h).fillAd(ad, this);
        } else if (h instanceof BaseAdViewHolder){
            ((BaseAdViewHolder) h).fillAd((AdItem) itemList.get(position));
        } else {
            super.onBindItemViewHolder(h, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(final ViewGroup viewGroup, final int viewType) {
        if (viewType == EditAdHolder.LAYOUT) {
            return new EditAdHolder(inflate(viewType, viewGroup), listener);
        }
        return super.onCreateItemViewHolder(viewGroup, viewType);
    }
}
