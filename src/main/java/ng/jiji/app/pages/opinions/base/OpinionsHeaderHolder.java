/*
 * Drives the header of an opinions list: one clickable tab per OpinionRating value, plus a stats
 * block and an empty-state block that replace each other. The constructor finds each tab's view by
 * the rating's id and gives every tab the same click listener. fill writes per-rating counts from
 * a JSON object keyed by rating slug and forces the stats view on. setRatingActive highlights at
 * most one tab, and showEmptyBlock switches between the two blocks.
 */
package ng.jiji.app.pages.opinions.base;

import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ng.jiji.app.R;
import ng.jiji.app.pages.opinions.OpinionRating;
import ng.jiji.views.cells.StaticViewHolder;

import org.json.JSONObject;

public class OpinionsHeaderHolder extends StaticViewHolder {
	
	public static final int LAYOUT = R.layout.block_opinions_header;

	/**
	 * Holds one entry per OpinionRating value, all filled in the constructor; HashMap iteration
	 * order is irrelevant because every tab is updated independently.
	 */
	private final Map<OpinionRating, RatingTabViewHolder> tabs = new HashMap<>();

	private View emptyBlock;
	private View statsBlock;
	
	private boolean needEmptyBlock;
	
	public OpinionsHeaderHolder(View parent, View.OnClickListener listener, boolean needEmptyBlock) {
		super(parent, LAYOUT);

		for (OpinionRating rating : OpinionRating.values()) {
			tabs.put(rating, new RatingTabViewHolder(parent.findViewById(rating.getId()), rating, listener));
		}
		
		emptyBlock = parent.findViewById(R.id.no_feedback);
		statsBlock = parent.findViewById(R.id.opinion_stats);
		
		this.needEmptyBlock = needEmptyBlock;
	}
	
	/**
	 * Only the tab whose key equals rating gets its background, and only when isActive is true;
	 * passing false clears every tab, including the matching one.
	 */
	public void setRatingActive(OpinionRating rating, boolean isActive) {
		for (Map.Entry<OpinionRating, RatingTabViewHolder> entry : tabs.entrySet()) {
			entry.getValue().setActive(entry.getKey() == rating && isActive);
		}
	}
	
	public void showEmptyBlock(boolean show) {
		emptyBlock.setVisibility(show ? View.VISIBLE : View.GONE);
		statsBlock.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * A slug missing from amountInfo shows as "0" through optInt's default. The stats block is
	 * shown even if showEmptyBlock(true) was called earlier.
	 */
	public void fill(JSONObject amountInfo) {
		emptyBlock.setVisibility(View.GONE);
		statsBlock.setVisibility(View.VISIBLE);
		
		for (Map.Entry<OpinionRating, RatingTabViewHolder> entry : tabs.entrySet()) {
			entry.getValue().setLabel(String.valueOf(amountInfo.optInt(entry.getKey().getSlug(), 0)));
		}
	}

	private static class RatingTabViewHolder {
		final View itemView;
		final OpinionRating rating;
		final TextView countView;

		RatingTabViewHolder(View view, OpinionRating ratingType, View.OnClickListener listener) {
			this.itemView = view;
			this.rating = ratingType;

			// Tagging the view with its rating lets the single shared listener tell which tab was
			// clicked.
			itemView.setTag(ratingType);
			itemView.setOnClickListener(listener);
			final TextView label = (TextView) itemView.findViewById(R.id.text);
			label.setTextColor(itemView.getContext().getResources().getColor(ratingType.getColorRes()));
			label.setText(ratingType.getLabel());

			this.countView = (TextView) itemView.findViewById(R.id.count);
			countView.setCompoundDrawablesWithIntrinsicBounds(ratingType.getIconsRes(), 0, 0, 0);
			countView.setTextColor(itemView.getContext().getResources().getColor(ratingType.getColorRes()));
		}

		void setActive(boolean isActive) {
			// A resource id of 0 removes the background, which is how a tab is shown as inactive.
			itemView.setBackgroundResource(isActive ? rating.getBackgroundsRes() : 0);
		}

		void setLabel(CharSequence label) {
			countView.setText(label);
		}
	}

}
