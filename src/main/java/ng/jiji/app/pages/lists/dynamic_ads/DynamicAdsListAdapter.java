/*
 * Advert adapter that gives discounted adverts their own row, using the discount layout id both as
 * the layout and as the view type.
 */
package ng.jiji.app.pages.lists.dynamic_ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.adapters.CategorizedAdvertAdapter;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.list_item.IListItem;

class DynamicAdsListAdapter extends CategorizedAdvertAdapter {

    private final int discountLayout = DiscountItemHolder.LAYOUT;

    DynamicAdsListAdapter(Context context, View.OnClickListener listener) {
        super(context, listener);
    }

    @Override
    protected int getItemLayout(IListItem item) {
        // Non-advert items and adverts without a discount keep the base layout.
        if (item instanceof AdItem && ((AdItem) item).hasDiscount()) {
            return discountLayout;
        }
        return super.getItemLayout(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(final ViewGroup parent, int viewType) {
        // The view type is compared with the layout id returned by getItemLayout and then inflated
        // as that layout.
        if (viewType == discountLayout) {
            DiscountItemHolder holder = new DiscountItemHolder(
                inflate(viewType, parent), listener);
            // Makes the whole row clickable through the page's listener.
            holder.itemView.setOnClickListener(listener);
            return holder;
        } else {
            return super.onCreateItemViewHolder(parent, viewType);
        }
    }
}
