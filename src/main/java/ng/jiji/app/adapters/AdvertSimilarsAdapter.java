/*
 * Renders similar-ads lists on top of AdvertAdapter. A layout is chosen for each ad from its
 * parent category, the viewer's CV contact access and whether it has an image, and the matching
 * holder is then built and bound. Every ad row's itemView is wired to the shared click listener.
 */
package ng.jiji.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.JijiApp;
import ng.jiji.app.adapters.cells.AdItemHolder;
import ng.jiji.app.adapters.cells.BaseAdViewHolder;
import ng.jiji.app.adapters.cells.JobApplyViewHolder;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.datasets.CategoriesCache;

public class AdvertSimilarsAdapter extends AdvertAdapter {
	
	public AdvertSimilarsAdapter(Context context, View.OnClickListener listener) {
		super(context, listener);
	}

	@Override
	protected int getItemLayout(IListItem item) {
		// Job ads always get the job layout. CV ads get the no-contacts layout only when the
		// profile cannot view CV contacts; otherwise they fall through to the image check like any
		// other ad. Non-ad rows return 0, which the parent maps to the splitter layout.
		if (item instanceof AdItem) {
    		AdItem adItem = (AdItem)item;

			if (CategoriesCache.isJob(adItem.getParentCategoryId())) {
				return JobApplyViewHolder.LAYOUT;

			} else if (CategoriesCache.isCV(adItem.getParentCategoryId())) {
				if (!JijiApp.app().getProfileManager().canViewContactsOnCVs()) {
					return AdItemHolder.LAYOUT_NO_CONTACTS;
				}
			}

			if (adItem.hasImgUrl()) {
    			return AdItemHolder.LAYOUT;
			}
			return BaseAdViewHolder.LAYOUT;
		}
		return 0;
	}
	
	@Override
	protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		// AdItemHolder is tested before BaseAdViewHolder, so it is filled with fill(adItem, this)
		// rather than fillAd.
		if (holder instanceof AdItemHolder) {
			AdItem adItem = (AdItem) itemList.get(position);
			((AdItemHolder) holder).fill(adItem, this);
		} else if (holder instanceof BaseAdViewHolder) {
			AdItem adItem = (AdItem) itemList.get(position);
			((BaseAdViewHolder)holder).fillAd(adItem);
		} else {
			super.onBindItemViewHolder(holder, position);
		}
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		// Each ad layout gets its holder plus the click listener on the whole row. Other types,
		// such as banners and splitters, go to AdvertAdapter.
		if (viewType == JobApplyViewHolder.LAYOUT) {
			holder = new JobApplyViewHolder(inflate(viewType, parent), listener);
			holder.itemView.setOnClickListener(listener);

		} else if (viewType == BaseAdViewHolder.LAYOUT) {
			holder = new BaseAdViewHolder(inflate(viewType, parent));
			holder.itemView.setOnClickListener(listener);

		} else if (viewType == AdItemHolder.LAYOUT_NO_CONTACTS || viewType == AdItemHolder.LAYOUT) {
			holder = new AdItemHolder(inflate(viewType, parent), listener);
			holder.itemView.setOnClickListener(listener);

		} else {
			holder = super.onCreateItemViewHolder(parent, viewType);
		}

		return holder;
	}

}
