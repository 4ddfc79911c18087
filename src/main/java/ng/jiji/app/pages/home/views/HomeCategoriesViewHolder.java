/*
 * Lays out category cells in a FlowLimitedLayout, sizing each cell from the screen width and
 * resource limits. Each call to showCategories removes every child and rebuilds the grid: on
 * phones a trending cell comes first, then one cell per category, then white filler cells that
 * complete the last row. Every cell gets the same size and spacing, and the trending and category
 * cells share the click listener given to the constructor.
 */
package ng.jiji.app.pages.home.views;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.bl_entities.list_item.CategoryItem;
import ng.jiji.views.cells.StaticViewHolder;
import ng.jiji.views.layouts.FlowLimitedLayout;

class HomeCategoriesViewHolder extends StaticViewHolder {

	static final int LAYOUT = R.layout.item_home_categories_block;

	private final View.OnClickListener onClickListener;

	private final FlowLimitedLayout parent;

	HomeCategoriesViewHolder(View v, View.OnClickListener onClickListener) {
		super(v, LAYOUT);
		this.onClickListener = onClickListener;

		parent = v.findViewById(R.id.categories_layout);
	}

	void showCategories(List<? extends CategoryItem> categories) {
		parent.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		// Spacing is 3dp in pixels; it also enters the cell width formula so that the gaps between
		// columns fit inside the available width.
		final int margin = (int)(parent.getResources().getDisplayMetrics().density * 3);
		final int width = parent.getResources().getDisplayMetrics().widthPixels
				- parent.getResources().getDimensionPixelSize(R.dimen.categories_h_margin) * 2;
		final int maxColumns = parent.getResources().getInteger(R.integer.categories_max_columns);
		final boolean isPhone = parent.getResources().getBoolean(R.bool.is_phone_not_tablet);

		// Counts how many cells of the minimum width fit across; the column count is the smaller
		// of this and the configured maximum.
		final int minColumns = (int)(width / parent.getResources().getDimension(R.dimen.category_cell_min_width));

		final int cols = Math.min(minColumns, maxColumns);
		// Shares the width among cols cells and cols-1 gaps, e.g. width 1000, margin 6, cols 3:
		// (1006)/3 - 6 = 329, and 3*329 + 2*6 = 999.
		final int cell_width = (width + margin) / cols - margin;
		final int cell_height_min = parent.getResources().getDimensionPixelSize(R.dimen.category_cell_height);
		// Cells are at least square, and never shorter than the configured cell height.
		final int cell_height = Math.max(cell_height_min, cell_width);

		if (isPhone) {
			TrendingCellViewHolder trendingHolder = new TrendingCellViewHolder(
					inflater.inflate(TrendingCellViewHolder.LAYOUT, parent, false),
					onClickListener
			);

			FlowLimitedLayout.LayoutParams params = new FlowLimitedLayout.LayoutParams(cell_width, cell_height);
			params.setHorizontalSpacing(margin);
			trendingHolder.itemView.setLayoutParams(params);

			parent.addView(trendingHolder.itemView);
			trendingHolder.show();
		}

		for (CategoryItem cat: categories) {
			CategoryViewHolder holder = new CategoryViewHolder(
					inflater.inflate(CategoryViewHolder.LAYOUT, parent, false),
					onClickListener
			);
			holder.showCategory(cat);

			FlowLimitedLayout.LayoutParams params = new FlowLimitedLayout.LayoutParams(cell_width, cell_height);
			params.setHorizontalSpacing(margin);
			holder.itemView.setLayoutParams(params);

			parent.addView(holder.itemView);
		}

		// The count includes the trending cell, e.g. 7 children in 3 columns leaves extra 1, so
		// the loop adds 2 fillers to reach 9.
		int extra = parent.getChildCount() % cols;
		if (extra > 0) {
			for (int i = extra; i < cols; i++) {
				View view = inflater.inflate(R.layout.item_empty_frame, parent, false);
				view.setBackgroundColor(Color.WHITE);

				FlowLimitedLayout.LayoutParams params = new FlowLimitedLayout.LayoutParams(cell_width, cell_height);
				params.setHorizontalSpacing(margin);
				view.setLayoutParams(params);
				parent.addView(view);
			}
		}
	}
	
}
