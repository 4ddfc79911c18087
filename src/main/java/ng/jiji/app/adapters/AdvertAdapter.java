/*
 * Holds a mixed list of ads, banner slots and splitter rows for a RecyclerView, and mixes banners
 * from a map of ad pools into that list. setItems and appendItems store the data, strip and
 * re-insert banner items via setupBannerSlots, run the setupPromoSlots hook, then send a change
 * notification sized from the counts before and after. layoutForItem turns each row into a view
 * type, and onCreateItemViewHolder and onBindItemViewHolder map those types to holders, with
 * subclasses supplying getItemLayout for ad rows. Banners are mixed in only during setItems or
 * appendItems, so a pool map set later takes effect on the next such call.
 */
package ng.jiji.app.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ng.jiji.app.R;
import ng.jiji.app.adapters.cells.AdvertisementViewHolder;
import ng.jiji.app.adapters.cells.BaseAdViewHolder;
import ng.jiji.app.common.entities.banner.BannerItem;
import ng.jiji.app.common.entities.banner.BannerItemFactory;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.bl_entities.list_item.SplitterListItem;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.imageloader.RandomBlurHashGenerator;
import ng.jiji.monetize.BaseAdPool;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.SimpleTextHolder;

public abstract class AdvertAdapter extends BaseItemWithImagesAdapter<IListItem, RecyclerView.ViewHolder> {

	/**
	 * Keyed by banner source; onBindItemViewHolder finds a banner's pool with
	 * BannerItem.getSource(), and mixing, finishing flags and content URLs all read it.
	 */
	private Map<String, BaseAdPool> adPool;
	
	public AdvertAdapter(Context context, View.OnClickListener listener) {
		super(context, listener);
	}
	
	//// ADS /////////////////////////////////////////////
	
	public void setAdPool(Map<String, BaseAdPool> adPool) {
		this.adPool = adPool;
	}
	
	/**
	 * Runs right after banner mixing in setItems and appendItems; the base does nothing.
	 */
	protected void setupPromoSlots() {
		//do nothing here, override if needed
	}
	
	private void setupBannerSlots() {
		// Null or empty lists get no banners. Otherwise the list is rebuilt without any BannerItem
		// before mixing, so calling this again after an append does not stack banners.
		if (itemList == null || itemList.isEmpty())
			return;
		
		//first of all, remove all previously set banner items from the list, if any
		itemList = Stream.of(itemList)
				.filterNot(item -> item instanceof BannerItem)
				.collect(Collectors.toList());
		
		if (adPool != null && adPool.size() > 0) {
			BannerItemFactory factory = new BannerItemFactory(AdItem.class);
			
			for (BaseAdPool baseAdPool : adPool.values()) {
				// Each pool in turn mixes its banners into the same list, starting from index 0.
				factory.mixInBanners(baseAdPool, itemList, 0);
			}
		}
	}
	
	//// VISUALS /////////////////////////////////////////
	
	@Override
	protected void setupImageLoader(ImageLoader loader) {
		// Called once by getImageLoader when the loader is first built; adds blur placeholders and
		// separate downloading on top of the base setup.
		super.setupImageLoader(loader);
		
		loader.withBlurGenerator(new RandomBlurHashGenerator());
		loader.withSeparateDownload();
	}
	
	public void precacheImages(List<? extends IListItem> urls) {
		if (urls != null && !urls.isEmpty()) {
			// Only AdItem entries with a non-null image URL are collected; other row kinds are
			// skipped.
			final List<String> precachedImages = new ArrayList<>();
			for (IListItem item : urls) {
				if (item instanceof AdItem) {
					String imgUrl = ((AdItem) item).getImgUrl();
					if (imgUrl != null) {
						precachedImages.add(imgUrl);
					}
				}
			}
			if (!precachedImages.isEmpty()) {
				// new Handler() binds to the calling thread's Looper, so this must run on a thread
				// that has one. Caching starts 200 ms later, and any exception is only printed.
				new Handler().postDelayed(
						() -> {
							try {
								cacheImages(precachedImages);
							} catch (Exception e) {
								e.printStackTrace();
							}
						},
						200
				);
			}
		}
	}
	
	//// MANAGE DATA ///////////////////////////////////////
	
	@Override
	public void setItems(List<? extends IListItem> items) {
		// Taken before itemList is replaced, so the notification below can compare the old and new
		// sizes, banners included.
		int oldCount = itemsCount();
		
		if (items == null) {
			itemList = null;
		} else {
			//store data
			itemList = new ArrayList<>(items);
		}
		
		setupBannerSlots();
		setupPromoSlots();
		
		int newCount = itemsCount();
		// Example: 0 rows then 12 gives notifyItemsAppended(0, 12); 12 then none gives
		// notifyItemsRemoved(0, 12); 12 then 15 refreshes everything.
		if (oldCount > 0 || newCount > 0) {
			if (newCount == 0) {
				notifyItemsRemoved(0, oldCount);
			} else if (oldCount == 0) {
				notifyItemsAppended(0, newCount);
			} else {
				notifyDataSetChanged(); //too complex change: update whole list
			}
		}
	}
	
	@Override
	public void appendItems(List<? extends IListItem> items) {
		// Counted before appending, so the new rows are reported from this index.
		int cnt = itemsCount();
		
		if (itemList == null) {
			itemList = new ArrayList<>(items);
		} else {
			itemList.addAll(items);
		}
		
		// Banners are re-mixed only when the appended batch holds at least one AdItem; a batch of
		// other rows keeps the current banners.
		boolean hasAds = false;
		for (IListItem item : items) {
			if (item instanceof AdItem) {
				hasAds = true;
				break;
			}
		}
		
		if (hasAds) {
			setupBannerSlots();
			setupPromoSlots();
		}
		
		int newCount = itemsCount();
		// Example: 20 rows plus 10 ads and 1 new banner gives 31, reported as 11 rows appended at
		// index 20.
		if (newCount > cnt) {
			notifyItemsAppended(cnt, newCount - cnt);
		}
	}
	
	//// ITEM ////////////////////////////////////////////
	
	@Override
	protected int layoutForItem(int i) {
		IListItem item = getItemAt(i);
		// Banner rows use bannerType() + 5 as their view type. For example, banner type 2 becomes
		// 7, which onCreateItemViewHolder maps to AdvertisementViewHolder along with 6, 8 and 9.
		if (item instanceof BannerItem)
			return ((BannerItem)item).bannerType() + 5;
		
		int layout = getItemLayout(item);
		// Rows the subclass does not recognise, where getItemLayout returns 0, fall back to the
		// splitter layout.
		if (layout == 0)
			layout = SimpleTextHolder.LAYOUT_SPLITTER;
		
		return layout;
	}
	
	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		
		if (viewType == SimpleTextHolder.LAYOUT_SPLITTER) {
			holder = new SimpleTextHolder(inflate(viewType, parent), viewType); //default
		} else if (viewType == 7 ||
				viewType == 9 ||
				viewType == 8 ||
				viewType == 6) {
			//banner view types (banner type + 5)
			holder = new AdvertisementViewHolder(inflate(R.layout.item_empty_frame, parent));
		} else {
			holder = super.onCreateItemViewHolder(parent, viewType);
		}
		
		return holder;
	}

	@Override
	protected abstract int getItemLayout(IListItem item);

	@Override
	protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Checks run in order: ad holders, then banner holders, then splitters; anything else is
		// bound by the base adapter.
		if (holder instanceof BaseAdViewHolder) {
			((BaseAdViewHolder)holder).fillAd((AdItem)getItemAt(position));
		} else if (holder instanceof AdvertisementViewHolder) {
			//ad banners
			try {
				// With no pool map the banner holder is left untouched. With a map but no pool for
				// this banner's source, its ads are cleared. Exceptions, including a failed cast,
				// are only printed.
				if (adPool != null) {
					BannerItem item = (BannerItem) itemList.get(position);
					BaseAdPool pool = adPool.get(item.getSource());
					if (pool != null) {
						((AdvertisementViewHolder)holder).fill(pool, getInflater());
					} else {
						((AdvertisementViewHolder)holder).clearAds();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (position >= 0 && holder instanceof SimpleTextHolder) {
			//splitter
			((SimpleTextHolder)holder).setText(TextUtils.html(((SplitterListItem)itemList.get(position)).getTitle()));
		} else {
			super.onBindItemViewHolder(holder, position);
		}
	}
	
	//// AUX /////////////////////////////////////////////
	
	@Override
	public int indexOf(IListItem item) {
		// Falls back to matching by ad id when the base lookup returns a negative index, so a
		// fresh copy of a stored ad still resolves to the stored ad's index.
		int idx = super.indexOf(item);
		if (idx < 0 && itemList != null && item instanceof AdItem) {
			AdItem adItem = (AdItem)item;
			for (int i=0; i<itemList.size(); i++) {
				IListItem item1 = itemList.get(i);
				if (item1 instanceof AdItem) {
					if (adItem.getId() == ((AdItem) item1).getId()) {
						idx = i;
						break;
					}
				}
			}
		}
		return idx;
	}
	
	public void setFinishing(boolean finishing) {
		try {
			if (adPool != null) {
				for (BaseAdPool pool : adPool.values()) {
					pool.setIsFinishing(finishing);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List<IListItem> getItemList() {
		return itemList;
	}
	
	public void notifyItemUpdated(AdItem adItem) {
		// The list index is passed through getAdapterPosition before notifying.
		int pos = indexOf(adItem);
		if (pos >= 0) {
			notifyItemChanged(getAdapterPosition(pos));
		}
	}
	
	public void replaceItem(AdItem adItem) {
		int pos = indexOf(adItem);
		if (pos >= 0) {
			// Swaps the stored object at that index for the new one; an ad not in the list leaves
			// everything unchanged.
			itemList.set(pos, adItem);
			notifyItemChanged(getAdapterPosition(pos));
		}
	}
	
	public void notifyAdvertChanged(AdItem adItem) {
		int pos = indexOf(adItem);
		if (pos >= 0) {
			notifyItemChanged(getAdapterPosition(pos));
		} else {
			// An ad that is not found causes a full refresh instead.
			notifyDataSetChanged();
		}
	}
	
	public boolean hasData() {
		return itemsCount() > 0;
	}
	
	public void setContentUrlForBannerAds(String url) {
		if (adPool != null && adPool.size() > 0) {
			for (BaseAdPool baseAdPool : adPool.values()) {
				baseAdPool.setContentUrl(url);
			}
		}
	}
	
}
