package ng.jiji.app.pages.profile.profile_ads;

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

/**
 * A list adapter for ads in edit mode. setItems and appendItems keep the adapter's own copy of the
 * list and send change notices. getItemLayout gives every AdItem the EditAdHolder layout, and
 * onCreateItemViewHolder and onBindItemViewHolder build and fill that holder, leaving other
 * layouts to AdvertAdapter.
 */
public class EditableAdsAdapter
		extends AdvertAdapter {
	
	/**
	 * The loader is both stored in the inherited imageLoader field and passed to setupImageLoader.
	 */
	protected EditableAdsAdapter(Context context, View.OnClickListener listener, ImageLoader loader) {
		super(context, listener);
		this.imageLoader = loader;
		this.setupImageLoader(loader);
	}
	
	public EditableAdsAdapter(Context context, View.OnClickListener listener) {
		this(context, listener, new ImageLoader(context, 1, true));
	}
	
	/**
	 * The list is copied into a new ArrayList, so later appends go into the adapter's own list and
	 * not the caller's. A null list clears the adapter.
	 */
	@Override
	public void setItems(List<? extends IListItem> items) {
		if (items == null) {
			this.itemList = null;
		} else {
			this.itemList = new ArrayList<>(items);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * first is the count before adding, so it is the position of the first new row. For example,
	 * with 10 items, appending 5 gives first 10 and count 5, which becomes a ranged insert notice.
	 */
	@Override
	public void appendItems(final List<? extends IListItem> items) {
		if (itemList == null) {
			itemList = new ArrayList<>();
		}
		final int first = this.itemsCount();
		if (items != null) {
			itemList.addAll(items);
		}
		final int count = itemsCount() - first;
		if (count > 0) {
			notifyItemsAppended(first, count);
		} else {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Only AdItem rows get a layout. Any other item returns 0.
	 */
	@Override
	protected int getItemLayout(IListItem item) {
		if (item instanceof AdItem) {
			return EditAdHolder.LAYOUT;
		}
		return 0;
	}
	
	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof EditAdHolder) {
			final AdItem ad = (AdItem) this.itemList.get(position);
			((EditAdHolder) holder).fillAd(ad, this);
		} else if (holder instanceof BaseAdViewHolder) {
			((BaseAdViewHolder) holder).fillAd((AdItem) itemList.get(position));
		} else {
			super.onBindItemViewHolder(holder, position);
		}
	}
	
	/**
	 * Only the edit layout is built here, using the listener from the superclass. Every other
	 * layout key goes to AdvertAdapter.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int layout) {
		if (layout == EditAdHolder.LAYOUT) {
			return new EditAdHolder(inflate(layout, parent), listener);
		}
		return super.onCreateItemViewHolder(parent, layout);
	}
}
