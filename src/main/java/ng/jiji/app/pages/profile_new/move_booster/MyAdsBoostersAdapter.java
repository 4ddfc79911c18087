/*
 * Extends the editable-ads list adapter so that each AdEditableItem is drawn through
 * EditAdBoostersHolder. The advert whose id equals sourceAdvertId gets LAYOUT_SOURCE and every
 * other advert gets LAYOUT. Rows of any other type fall back to the parent adapter.
 * onCreateItemViewHolder treats both layout ids as view types and inflates them.
 */
package ng.jiji.app.pages.profile_new.move_booster;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.adapters.cells.EditAdBoostersHolder;
import ng.jiji.app.pages.profile_new.profile_ads.EditableAdsAdapter;
import ng.jiji.bl_entities.ad_editable.AdEditableItem;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.imageloader.ImageLoader;

public class MyAdsBoostersAdapter extends EditableAdsAdapter {

    /**
     * Id of the advert drawn with the source layout; it stays 0 until setBoosterSourceAdvertId is
     * called.
     */
    private long sourceAdvertId = 0;

    MyAdsBoostersAdapter(Context context, View.OnClickListener listener, ImageLoader imageLoader) {
        super(context, listener, imageLoader);
    }

    void setBoosterSourceAdvertId(long id) {
        // The whole list is redrawn only when the id changes, because any row's layout may depend
        // on it; passing the same id again does nothing.
        if (id != sourceAdvertId) {
            sourceAdvertId = id;
            notifyDataSetChanged();
        }
    }

    @Override
    protected int getItemLayout(IListItem item) {
        if (item instanceof AdEditableItem) {
            if (item.getId() == sourceAdvertId) {
                return EditAdBoostersHolder.LAYOUT_SOURCE;
            } else {
                return EditAdBoostersHolder.LAYOUT;
            }
        } else {
            return super.getItemLayout(item);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EditAdBoostersHolder) {
            // This cast relies on getItemLayout giving booster layouts only to AdEditableItem
            // rows, so a holder of this type always sits on such an item.
            final AdEditableItem ad = (AdEditableItem) itemList.get(position);
            ((EditAdBoostersHolder) holder).fillAd(ad, this);
        } else {
            super.onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EditAdBoostersHolder.LAYOUT || viewType == EditAdBoostersHolder.LAYOUT_SOURCE) {
            return new EditAdBoostersHolder(inflate(viewType, parent), listener);
        } else {
            return super.onCreateItemViewHolder(parent, viewType);
        }
    }
}
