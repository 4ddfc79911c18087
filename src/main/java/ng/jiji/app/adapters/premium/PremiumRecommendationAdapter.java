/*
 * Adapter that shows one recommendation card per PremiumServiceGroup and tracks a single current
 * item across all groups. Binding refills a holder only when the group or selected package it
 * already shows differs, then always updates the chosen state with animation.
 */
package ng.jiji.app.adapters.premium;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.views.adapters.BaseItemAdapter;

public class PremiumRecommendationAdapter extends BaseItemAdapter<PremiumServiceGroup, PremiumRecommendationViewHolder> {
	private PremiumServiceItem currentItem = null;

	public PremiumRecommendationAdapter(Context context, View.OnClickListener listener) {
		super(context, listener);
	}

	@Override
	public PremiumRecommendationViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		if (viewType == PremiumRecommendationViewHolder.LAYOUT) {
			return new PremiumRecommendationViewHolder(inflate(viewType, parent), listener);
		}
		return super.onCreateItemViewHolder(parent, viewType);
	}

	@Override
	protected void onBindItemViewHolder(PremiumRecommendationViewHolder holder, int position) {
		final PremiumServiceGroup group = getItemAt(position);
		PremiumServiceItem selected = group.getSelectedPackage();

		// Holders compare by identity, so a recycled holder that showed another group gets its
		// duration buttons rebuilt, while rebinding the same group keeps them.
		if (!holder.isFilledWithGroup(group)) {
			holder.fillGroup(group, selected);
		}
		if (!holder.isFilledWithPackage(selected)) {
			holder.fill(selected);
		}

		// A card counts as chosen when the current item is any package of its group, not only the
		// selected one.
		holder.setChosen(selected, currentItem != null && group.getPackages().contains(currentItem), true);
	}

	@Override
	protected int getItemLayout(PremiumServiceGroup item) {
		return PremiumRecommendationViewHolder.LAYOUT;
	}

	/**
	 * Identity comparison: passing the same item again skips the refresh; passing null clears the
	 * chosen state on every card.
	 */
	public void setCurrentItem(PremiumServiceItem item) {
		if (currentItem != item) {
			currentItem = item;
			notifyDataSetChanged();
		}
	}

}
