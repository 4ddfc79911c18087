/*
 * Extends the categorized advert list with three more row kinds: a search-extension info row, an
 * internal filter row, and the user's own ad with a promo holder. getItemLayout picks a layout id
 * for each item. onCreateItemViewHolder matches the view type against those same ids to build the
 * right holder. onBindItemViewHolder fills the extension and filter rows itself and leaves every
 * other row to the base adapter.
 */
package ng.jiji.app.pages.search.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.R;
import ng.jiji.app.adapters.CategorizedAdvertAdapter;
import ng.jiji.app.adapters.cells.ExtendAdsListViewHolder;
import ng.jiji.app.adapters.cells.InternalFilterViewHolder;
import ng.jiji.app.adapters.cells.TopPromoAdvertItemHolder;
import ng.jiji.app.pages.search.InternalFilter;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_list.SearchExtendInfo;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.utils.texts.TextUtils;

public class SearchAdapter extends CategorizedAdvertAdapter {

    public SearchAdapter(Context context, View.OnClickListener listener) {
        super(context, listener);
    }

    @Override
    protected int getItemLayout(final IListItem item) {
        if(item instanceof SearchExtendInfo) {
            return ExtendAdsListViewHolder.LAYOUT;
        }

        if (item instanceof InternalFilter) {
            return InternalFilterViewHolder.Companion.getLayout();
        }

        // The user's own ad carries the offer to make it TOP (promo_top, close_promo).
        if (item instanceof AdItem && ((AdItem) item).isUserAd()) {
            return TopPromoAdvertItemHolder.LAYOUT;
        }

        return super.getItemLayout(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(final ViewGroup parent, final int viewType) {
        // Each extra layout id gets its own holder, wired to the shared click listener. Every
        // other view type goes to the base adapter.
        if (viewType == ExtendAdsListViewHolder.LAYOUT) {
            return new ExtendAdsListViewHolder(inflate(viewType, parent), listener);
        } else if (viewType == InternalFilterViewHolder.Companion.getLayout()) {
            return new InternalFilterViewHolder(inflate(viewType, parent), listener);
        } else if (viewType == TopPromoAdvertItemHolder.LAYOUT) {
            return new TopPromoAdvertItemHolder(inflate(viewType, parent), listener);
        }

        return super.onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // A filter holder is only bound when the item at that position really is an
        // InternalFilter. Otherwise the row keeps whatever it showed before.
        if (holder instanceof InternalFilterViewHolder) {
            IListItem item = itemList.get(position);
            if (item instanceof InternalFilter) {
                ((InternalFilterViewHolder) holder).showFilter((InternalFilter)item);
            }
        } else if (position >= 0 && holder instanceof ExtendAdsListViewHolder) {
            final ExtendAdsListViewHolder myHolder = (ExtendAdsListViewHolder) holder;
            IListItem item = itemList.get(position);

            if(item instanceof SearchExtendInfo) {
                SearchExtendInfo extendInfo = (SearchExtendInfo)item;
                myHolder.setText(TextUtils.html(extendInfo.getTitle()));
                // The count is put into bold HTML: a count of 12 reads "Found: 12 ads" with 12 in
                // bold.
                myHolder.setCountAdsText(TextUtils.htmlFormat("Found: <b>%s</b> ads", String.valueOf(extendInfo.getExtendAdsCount())));

                // Only one of the two is visible at a time. When a confirmation is needed, the
                // button offers the count through the show_ads_tmpl string and the count line is
                // hidden. Otherwise only the count line shows.
                if(extendInfo.isConfirmNeededToExtend()) {
                    myHolder.setButtonText(TextUtils.html(appContext.getString(R.string.show_ads_tmpl, String.valueOf(extendInfo.getExtendAdsCount()))));
                    myHolder.setButtonVisible(true);
                    myHolder.setCountAdsVisible(false);
                } else {
                    myHolder.setButtonVisible(false);
                    myHolder.setCountAdsVisible(true);
                }
            }
        } else {
            // Own-ad promo holders, like every other holder, are bound by the base adapter.
            super.onBindItemViewHolder(holder, position);
        }
    }
}
