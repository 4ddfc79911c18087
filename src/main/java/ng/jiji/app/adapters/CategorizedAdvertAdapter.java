/*
 * Renders category ad listings on top of AdvertAdapter and signals a lazy-load listener when rows
 * near the end are bound, for endless scrolling. itemsCount caches the current count in itemCount,
 * and onBindItemViewHolder compares positions against that cached value. Binding therefore relies
 * on itemsCount having been called since the list last changed.
 */
package ng.jiji.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.adapters.cells.AdItemHolder;
import ng.jiji.app.adapters.cells.BaseAdViewHolder;
import ng.jiji.app.adapters.cells.JobApplyViewHolder;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.datasets.CategoriesCache;
import ng.jiji.views.recyclerview.ILazyLoadListener;

public class CategorizedAdvertAdapter extends AdvertAdapter {
	
	private ILazyLoadListener rowsDisplayedListener;
	private int itemCount = 0;
	/**
	 * Distance from the end, set via setDisplayedListener, at which loading more is triggered.
	 */
	private int rowsFromEnd = 1;
	
	public CategorizedAdvertAdapter(Context context, View.OnClickListener listener) {
		super(context, listener);
	}

	public void setDisplayedListener(final int nx, ILazyLoadListener listener) {
		rowsFromEnd = nx;
		rowsDisplayedListener = listener;
	}

	@Override
	protected void setupPromoSlots() {
		// Just defers to the parent hook, which does nothing.
		super.setupPromoSlots();
	}

	@Override
	protected int getItemLayout(IListItem item) {
		if (item instanceof AdItem) {
    		AdItem adItem = (AdItem)item;
    	
	    	// Here CV ads always use the standard ad layout whatever their image, and
	    	// LAYOUT_NO_CONTACTS is never returned.
	    	if (CategoriesCache.isJob(adItem.getParentCategoryId())) {
	    		return JobApplyViewHolder.LAYOUT;
	    	
	    	} else if (CategoriesCache.isCV(adItem.getParentCategoryId())) {
	    		return AdItemHolder.LAYOUT;
	    	}
	    	
	    	if (adItem.hasImgUrl()) {
	    		return AdItemHolder.LAYOUT;
	    	}
	    	return BaseAdViewHolder.LAYOUT;
	    }
		return 0;
	}
	
	@Override
	public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
		//for endless scrolling
		if (rowsDisplayedListener != null) {
			// Fires at two positions: itemCount - rowsFromEnd - 1 and the second-to-last row. With
			// 20 rows and rowsFromEnd 3 these are 16 and 18; with rowsFromEnd 1 both are 18.
			// Posting to the row's view runs the listener after the bind pass rather than inside
			// it.
			if (position == itemCount - rowsFromEnd - 1 || position == itemCount - 2) {
				holder.itemView.post(() -> rowsDisplayedListener.onScrolledToEnd());
			}
		}
		
		if (holder instanceof AdItemHolder) {
			AdItem item = (AdItem)itemList.get(position);
			((AdItemHolder)holder).fill(item, this);
		} else if (holder instanceof BaseAdViewHolder) {
			AdItem item = (AdItem)itemList.get(position);
			((BaseAdViewHolder)holder).fillAd(item);
		} else {
			super.onBindItemViewHolder(holder, position);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == JobApplyViewHolder.LAYOUT) {
			// Unlike the BaseAdViewHolder branch, job and AdItemHolder rows get no click listener
			// on the whole row; the listener is only passed to the holder.
			holder = new JobApplyViewHolder(inflate(viewType, parent), listener);
		} else if (viewType == BaseAdViewHolder.LAYOUT) {
			holder = new BaseAdViewHolder(inflate(viewType, parent));
			holder.itemView.setOnClickListener(listener);

		} else if (viewType == AdItemHolder.LAYOUT_NO_CONTACTS || viewType == AdItemHolder.LAYOUT) {
			holder = new AdItemHolder(inflate(viewType, parent), listener);

		} else {
			holder = super.onCreateItemViewHolder(parent, viewType);
		}
		return holder;
	}
	
	@Override
	public int itemsCount() {
		itemCount = super.itemsCount(); 
		return itemCount;
	}
	
}
