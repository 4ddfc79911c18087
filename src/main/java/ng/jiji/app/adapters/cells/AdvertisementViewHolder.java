/*
 * Hosts a view supplied by a BaseAdPool as the only child of the cell's root ViewGroup. fill lets
 * the pool reuse the current child, and clearAds empties the container.
 */
package ng.jiji.app.adapters.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.monetize.BaseAdPool;

public class AdvertisementViewHolder extends RecyclerView.ViewHolder {

	public static final int BASE_CUSTOM_LAYOUT = 5;
	public static final int ADMOB_LAYOUT = 7;
	public static final int FB_LAYOUT = 6;
	public static final int ADMOB_WEB_LAYOUT = 8;
	public static final int MOPUB_LAYOUT = 9;

	public AdvertisementViewHolder(View itemView) {
		super(itemView);
	}

	public void fill(BaseAdPool adPool, LayoutInflater inflater) {
		ViewGroup group = (ViewGroup) itemView;

		View existingView = null;
		if (group.getChildCount() > 0) {
			existingView = group.getChildAt(0);
		}
		// The pool gets the current first child, or null if there is none. When it returns the
		// same view, nothing is detached or re-added. Only a different view replaces the
		// container's contents.
		View view = adPool.cellWithAd(existingView, group, inflater);
		if (view != existingView) {
			group.removeAllViews();
			group.addView(view);
		}
	}

	/**
	 * Like fill, this needs the item view to be a ViewGroup.
	 */
	public void clearAds() {
		((ViewGroup) itemView).removeAllViews();
	}
}
