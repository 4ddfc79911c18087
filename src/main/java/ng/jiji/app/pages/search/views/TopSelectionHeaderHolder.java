/*
 * Builds a search header that shows quick-pick filter sections and removable chips for chosen
 * filter values, and forwards taps on either to a delegate. showFilters rebuilds the sections from
 * a list of TopSelectionFilter, laying each out as one row or as a grid of four-wide rows. Every
 * item passes through createItemView, which picks a holder by icon kind and records it in viewMap.
 * setSelectedItems then uses viewMap to mark items and, with cascade, hides sections that hold a
 * selected item. The loader setters must run before showFilters, because holders take the loaders
 * when they are created.
 */
package ng.jiji.app.pages.search.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.pages.search.FilterValue;
import ng.jiji.app.storage.svg.SVGLoader;
import ng.jiji.bl_entities.filters.ITopSelectionViewModel;
import ng.jiji.bl_entities.filters.TopSelectionFilter;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.StaticViewHolder;
import ng.jiji.views.layouts.FlowLimitedLayout;

public class TopSelectionHeaderHolder extends StaticViewHolder implements View.OnClickListener {

	/**
	 * Caps a ROW section at four items and sets the width of each GRID row; a ROW with seven items
	 * shows only the first four.
	 */
	private static final int MAX_ITEMS_PER_ROW = 4;

	static final int LAYOUT = R.layout.block_cars_top_selection_header;

	/**
	 * Holds one view holder per item model built by the last showFilters call, so setSelectedItems
	 * can reach them; models that compare equal keep only the holder created last.
	 */
	private final Map<ITopSelectionViewModel, ITopSelectionView> viewMap = new HashMap<>();
	private ImageLoader imageLoader;
	private SVGLoader svgImageLoader;
	/**
	 * Set once by withRasterIconsSupport and read in createItemView, so it must be set before
	 * showFilters to affect the items built.
	 */
	private boolean useRasterIcons = false;
	private final LinearLayout filtersBlock;
	private final FlowLimitedLayout chosenFiltersBlock;

	private final ITopSelectionFilterDelegate delegate;

	TopSelectionHeaderHolder(View itemView, ITopSelectionFilterDelegate delegate) {
		super(itemView, LAYOUT);
		this.delegate = delegate;
		this.filtersBlock = itemView.findViewById(R.id.filters);
		this.chosenFiltersBlock = itemView.findViewById(R.id.chosen_filters);
	}

	void setSvgImageLoader(SVGLoader svgImageLoader) {
		this.svgImageLoader = svgImageLoader;
	}

	/**
	 * Switches item building to URL images; in this mode SVG icons are never used, and items
	 * without an image URL fall back to resource icons or plain text.
	 */
	void withRasterIconsSupport(ImageLoader imageLoader) {
		this.useRasterIcons = true;
		this.imageLoader = imageLoader;
	}

	int showFilters(List<? extends TopSelectionFilter> filters) {
		int filtersCreated = 0;
		// Clearing the map and the block first makes each call a full rebuild, so holders from an
		// earlier list are never toggled later.
		viewMap.clear();
		filtersBlock.removeAllViews();
		
		LayoutInflater mInflater = LayoutInflater.from(itemView.getContext());

		for(TopSelectionFilter filtersSection: filters) {
			// Styles other than ROW and GRID add nothing and are not counted. The tag set on each
			// section view is what setSelectedItems reads to find that section's items.
			switch(filtersSection.getStyle()) {
			case ROW:
				View row = createRowFilter(mInflater, filtersBlock, filtersSection);
				if(row != null) {
					row.setTag(filtersSection);
					filtersCreated++;
					filtersBlock.addView(row);
				}
				break;
			case GRID:
				View grid = createGridFilter(mInflater, filtersBlock, filtersSection);
				if(grid != null) {
					grid.setTag(filtersSection);
					filtersCreated++;
					filtersBlock.addView(grid);
				}
				break;
			}
		}

		// The count includes a grid section even when it has fewer than four items and so holds no
		// rows.
		return filtersCreated;
	}

	void showChosenFilterValues(List<? extends FilterValue> values) {
		chosenFiltersBlock.removeAllViews();

		// A null or empty list hides the chips block entirely; the old chips are removed either
		// way.
		if (values == null || values.isEmpty()) {
			chosenFiltersBlock.setVisibility(View.GONE);
		} else {
			chosenFiltersBlock.setVisibility(View.VISIBLE);
			LayoutInflater mInflater = LayoutInflater.from(itemView.getContext());

			for (FilterValue filterValue : values) {
				View valueView = createChosenFilterValue(mInflater, chosenFiltersBlock, filterValue);
				chosenFiltersBlock.addView(valueView);
			}
		}
	}

	private View createChosenFilterValue(LayoutInflater inflater, ViewGroup parent, FilterValue filterValue) {
		View view = inflater.inflate(R.layout.item_chosen_filter, parent, false);

		TextView textView = view.findViewById(R.id.chosen_filter_value);
		textView.setText(filterValue.getLabel());
		// The tag lets onClick pass this exact FilterValue to the delegate for removal.
		textView.setTag(filterValue);
		textView.setOnClickListener(this);

		return view;
	}

	private View createGridFilter(
			LayoutInflater mInflater, ViewGroup parent,
			TopSelectionFilter filter) {

		List<ITopSelectionViewModel> items = filter.getItems();
		
		@SuppressWarnings("UnnecessaryLocalVariable")
		int fullRows = (items.size() / MAX_ITEMS_PER_ROW);
		
		ViewGroup grid = (ViewGroup) mInflater.inflate(R.layout.block_vertical_layout, parent, false);
		
		// i is the index of each row's first item and steps by four, so row r holds items i to
		// i+3.
		for(int r = 0, i = 0; r < fullRows; r++, i += MAX_ITEMS_PER_ROW) {
			
			LinearLayout row;
			
			row = (LinearLayout) mInflater.inflate(R.layout.block_top_selection_grid, parent, false);
			
			for(int c = 0; c < MAX_ITEMS_PER_ROW; c++) {
				ITopSelectionView holder = createItemView(mInflater, row, items.get(i+c));
				row.addView(holder.getRootView());
			}
			
			grid.addView(row);
		}
		
		return grid;
	}

	private ITopSelectionView createItemView(LayoutInflater mInflater, ViewGroup parent, ITopSelectionViewModel item) {
		ITopSelectionView holder;

		// Branches are tried in order: a raster image when raster mode is on and the item has a
		// URL, an SVG only when raster mode is off, then a resource icon, then text alone.
		if (useRasterIcons && item.hasImageUrl()) {
			holder = new TextRasterIconItemViewHolder(
					mInflater.inflate(TextRasterIconItemViewHolder.LAYOUT, parent, false),
					imageLoader);
		} else if (!useRasterIcons && item.hasSVGIcon()) {
			holder = new TextSVGIconItemViewHolder(
					mInflater.inflate(TextSVGIconItemViewHolder.LAYOUT, parent, false),
					svgImageLoader);
		} else if (item.hasIcon()) {
			holder = new TextIconItemViewHolder(mInflater.inflate(TextIconItemViewHolder.LAYOUT, parent, false));
		} else {
			holder = new TextItemViewHolder(mInflater.inflate(TextItemViewHolder.LAYOUT, parent, false));
		}

		holder.fill(item);
		// Each root carries its model as tag and this holder as listener, which is how onClick
		// gets the model back; the holder's fill sets the same tag.
		holder.getRootView().setTag(item);
		holder.getRootView().setOnClickListener(this);
		viewMap.put(item, holder);
		return holder;
	}

	private View createRowFilter(LayoutInflater mInflater, ViewGroup parent, TopSelectionFilter filter) {
		
		List<ITopSelectionViewModel> visibleItems = filter.getItems();
		// Only the first four items get views, but setSelectedItems still checks the section's
		// full item list.
		if(visibleItems.size() > MAX_ITEMS_PER_ROW) {
			visibleItems = visibleItems.subList(0, MAX_ITEMS_PER_ROW);
		}
		
		LinearLayout row = (LinearLayout) mInflater.inflate(R.layout.block_top_selection_row, parent, false);
		
		for(ITopSelectionViewModel item: visibleItems) {
			ITopSelectionView holder = createItemView(mInflater, row, item);
			row.addView(holder.getRootView());
		}
		
		return row;
	}

	void setSelectedItems(Set<ITopSelectionViewModel> selected, boolean cascade) {
		for(Map.Entry<ITopSelectionViewModel, ITopSelectionView> entry: viewMap.entrySet()) {
			// Every registered holder is set, so items missing from selected are cleared while the
			// others are activated.
			boolean isSelected = selected.contains(entry.getKey());
			entry.getValue().setSelected(isSelected);
		}

		if(cascade) {
			Set<ITopSelectionViewModel> toFind = new HashSet<>(selected);

			// Sections are walked from last to first, and removeAll consumes the selected items
			// each one contains; a section is hidden only if it still found one, so when two
			// sections share a selected item only the lower one is hidden.
			for(int i=filtersBlock.getChildCount() - 1; i >= 0; --i) {
				View child = filtersBlock.getChildAt(i);
				Object tag = child.getTag();
				if(tag instanceof TopSelectionFilter) {
					TopSelectionFilter filter = (TopSelectionFilter) tag;
					child.setVisibility(toFind.removeAll(filter.getItems()) ? View.GONE : View.VISIBLE);
				}
			}
		}
		
	}

	@Override
	public void onClick(View view) {
		if(delegate == null) return;
		
		int id = view.getId();
		// Item roots are expected to carry the id top_selection_item or price_range and chips the
		// id chosen_filter_value; taps on views with other ids do nothing.
		if (id == R.id.top_selection_item || id == R.id.price_range) {
			delegate.onTopSelectionFilters((ITopSelectionViewModel)view.getTag());
		} else if (id == R.id.chosen_filter_value) {
			FilterValue filterValue = (FilterValue) view.getTag();
			delegate.removeChosenFilterValue(filterValue);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// Only the section block is toggled; the chosen-values block keeps the visibility set by
		// showChosenFilterValues.
		filtersBlock.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public interface ITopSelectionFilterDelegate {
		void onTopSelectionFilters(ITopSelectionViewModel selection);
		void removeChosenFilterValue(FilterValue value);
	}

	private interface ITopSelectionView {
		void fill(ITopSelectionViewModel model);
		View getRootView();
		void setSelected(boolean selected);
	}

	private static class TextItemViewHolder implements ITopSelectionView {

		private static final int LAYOUT = R.layout.block_top_selection_tag;

		private final TextView title;

		/**
		 * The layout's root must itself be a TextView, since it is cast and used as the title.
		 */
		private TextItemViewHolder(View rootView) {
			this.title = (TextView) rootView;
		}

		public void fill(ITopSelectionViewModel model) {
			title.setTag(model);
			title.setText(TextUtils.html(model.getTitle()));
		}

		public View getRootView() {
			return title;
		}

		public void setSelected(boolean selected) {
			title.setActivated(selected);
		}
	}

	private static class TextIconItemViewHolder implements ITopSelectionView {

		private static final int LAYOUT = R.layout.block_top_selection_item_wide;

		private final View rootView;
		private final TextView title;
		private final android.widget.ImageView icon;

		private TextIconItemViewHolder(View rootView) {
			this.rootView = rootView;
			this.title = rootView.findViewById(R.id.title);
			this.icon = rootView.findViewById(R.id.icon);
		}

		public void fill(ITopSelectionViewModel model) {
			rootView.setTag(model);
			title.setText(model.getTitle());
			icon.setImageResource(model.getIcon());
		}

		public View getRootView() {
			return rootView;
		}

		public void setSelected(boolean selected) {
			rootView.setActivated(selected);
		}
	}

	private static class TextRasterIconItemViewHolder implements ITopSelectionView {

		private static final int LAYOUT = R.layout.block_top_selection_item_wide;

		private final View rootView;
		private final TextView title;
		private final ImageView icon;
		private final ImageLoader imageLoader;

		private TextRasterIconItemViewHolder(View rootView, ImageLoader imageLoader) {
			this.rootView = rootView;
			this.title = rootView.findViewById(R.id.title);
			this.icon = rootView.findViewById(R.id.icon);
			this.imageLoader = imageLoader;
		}

		public void fill(ITopSelectionViewModel model) {
			rootView.setTag(model);
			title.setText(model.getTitle());
			// Requests a width of 100 dp in pixels, e.g. 200 px at density 2.0.
			int width = (int) (100 * icon.getResources().getDisplayMetrics().density);
			imageLoader.load(model.getImageUrl())
					.placeHolder(R.drawable.empty_px, ImageView.ScaleType.CENTER_INSIDE)
					.width(width)
					.lowPriority(false)
					.at(-1)
					.useFileCache(true)
					.scale(ImageView.ScaleType.FIT_CENTER)
					.withTryCount(2)
					.intoView(icon);
		}

		public View getRootView() {
			return rootView;
		}

		public void setSelected(boolean selected) {
			rootView.setActivated(selected);
		}
	}

	private static class TextSVGIconItemViewHolder implements ITopSelectionView {

		private static final int LAYOUT = R.layout.block_top_selection_item_scaled_icons;

		private final View rootView;
		private final TextView title;
		private final android.widget.ImageView svgView;
		private final SVGLoader svgLoader;

		private TextSVGIconItemViewHolder(View rootView, SVGLoader svgLoader) {
			this.rootView = rootView;
			this.title = rootView.findViewById(R.id.title);
			this.svgView = rootView.findViewById(R.id.icon);
			this.svgView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			this.svgLoader = svgLoader;
		}

		public void fill(ITopSelectionViewModel model) {
			rootView.setTag(model);
			title.setText(model.getTitle());
			// Without an SVG loader only the title is filled and the icon stays as inflated.
			if(svgLoader != null)
				svgLoader.load(svgView, model.getSvgBundleUrl(), model.getSvgSymbolId());
		}

		public View getRootView() {
			return rootView;
		}

		public void setSelected(boolean selected) {
			rootView.setActivated(selected);
		}
	}
}
