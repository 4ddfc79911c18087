/*
 * Shows the child categories of the category in the page request as a list, with a search bar and
 * a filters button in the top bar. On view creation it takes the region from prefs if the request
 * has none, loads the child categories, and picks the row layout from a feature flag, adding an
 * icon map only when every child has an icon. A tap on a row saves the scroll position and opens
 * an advert list for that category. Applying filters replaces this page with one built from the
 * chosen search request.
 */
package ng.jiji.app.pages.home.views;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseItemListPage;
import ng.jiji.app.config.Flags;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.search.SearchRequestConverter;
import ng.jiji.app.pages.search_filters.FiltersPickerActivity;
import ng.jiji.app.pages.search_filters.ISearchFilterCallbacks;
import ng.jiji.app.utils.SafeDataProvider;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.app.views.searchbar.SearchBarNew;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.categories.entities.Category;
import ng.jiji.datasets.CategoriesCache;
import ng.jiji.views.adapters.BaseItemAdapter;

public class SubCategoriesPage extends BaseItemListPage implements ISearchFilterCallbacks {

	/**
	 * One row; the icon and count views exist only in some of the three layouts, so bind checks
	 * them for null.
	 */
	private static class SubCategoryViewHolder extends RecyclerView.ViewHolder {

		static final int LAYOUT_OLD = R.layout.item_subcategories_old;
		static final int LAYOUT = R.layout.item_subcategories_list;
		static final int LAYOUT_WITH_ICON = R.layout.item_subcategories_list_icon;

		private TextView textView;
		private TextView countView;
		private ImageView iconView;
		private View clickTargetView;

		SubCategoryViewHolder(View v, View.OnClickListener listener) {
			super(v);

			textView = v.findViewById(R.id.catText);
			iconView = v.findViewById(R.id.cat_icon);
			countView = v.findViewById(R.id.cat_count);
			clickTargetView = v.findViewById(R.id.category);
			// bind tags this view with its Category, which lets the page's onClick read back which
			// row was tapped.
			clickTargetView.setOnClickListener(listener);
		}

		void bind(Category cat, boolean zebraItem, int iconId) {
			clickTargetView.setTag(cat);
			textView.setText(cat.name);
			// Rows that have an icon always get the light background, never the dark stripe.
			if (iconId != 0) {
				zebraItem = false;
			}

			// Striping applies only when the whole row is the click target; otherwise the inner
			// target gets a ripple background and the row background is left unchanged.
			if (clickTargetView == itemView) {
				itemView.setBackgroundResource(
						zebraItem ? R.drawable.zebra_dark_bg : R.drawable.zebra_light_bg
				);
			} else {
				clickTargetView.setBackgroundResource(R.drawable.transparent_rect_ripple);
			}

			if (iconView != null) {
				iconView.setImageResource(iconId != 0 ? iconId : R.drawable.empty_px);
			}
			if (countView != null) {
				if (cat.totalAds > 0) {
					// With Locale.US, 12 ads is shown as "12 ads" in ASCII digits.
					countView.setText(String.format(Locale.US, "%d ads", cat.totalAds));
					countView.setVisibility(View.VISIBLE);
				} else {
					countView.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * getItemLayout ignores the item, so all rows share one layout: the old layout without counts,
	 * the plain list layout with counts, or the icon layout once an icon map is set.
	 */
	private static class SubcategoryAdapter extends BaseItemAdapter<Category, SubCategoryViewHolder> {

		private boolean showCounts = false;
		private SparseIntArray iconMap;

		SubcategoryAdapter(Context context, View.OnClickListener listener) {
			super(context, listener);
		}

		@Override
		protected int getItemLayout(Category item) {
			if (!showCounts) return SubCategoryViewHolder.LAYOUT_OLD;
			return iconMap == null
					? SubCategoryViewHolder.LAYOUT
					: SubCategoryViewHolder.LAYOUT_WITH_ICON;
		}

		@Override
		protected SubCategoryViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			// A holder from the base class is used if it provides one; otherwise viewType is
			// inflated as the row layout.
			SubCategoryViewHolder holder = super.onCreateItemViewHolder(parent, viewType);
			return holder != null
					? holder
					: new SubCategoryViewHolder(inflate(viewType, parent), listener);
		}

		@Override
		protected void onBindItemViewHolder(SubCategoryViewHolder holder, int position) {
			Category cat = getItemAt(position);
			// Categories missing from the map get 0, which bind shows as no icon.
			int iconId = iconMap == null ? 0 : iconMap.get(cat.id, 0);
			// Odd positions (1, 3, 5...) get the dark stripe.
			holder.bind(getItemAt(position), position % 2 == 1, iconId);
		}

		void setIconMap(SparseIntArray iconMap) { this.iconMap = iconMap; }

		void setShowCounts(boolean show) { this.showCounts = show; }
	}

	private SearchBarNew searchBar;

	public SubCategoriesPage() {
		layout = R.layout.fragment_subcategories;
	}

	@Override
	public int getAppliedFiltersCount() {
		// Filter count is the length of the request params, or 0 when the request or its params
		// are null.
		return request == null || request.getParams() == null ? 0 : request.getParams().length();
	}

	@Override
	public void openFiltersForPage() {
		FiltersPickerActivity.start(
				this,
				(new SearchRequestConverter()).parsePageRequest(request),
				0
		);
	}

	@Override
	public void applyFiltersToPage(SearchRequest sr) {
		// Opens a page built from the chosen filters, using REPLACE so it takes the place of this
		// page.
		callbacks
				.getRouter()
				.openWithAnim((new SearchRequestConverter()).toPageRequest(sr), NavigationParams.REPLACE());
	}

	/**
	 * The cast holds because createAdapter always returns a SubcategoryAdapter.
	 */
	private SubcategoryAdapter adapter() { return (SubcategoryAdapter)adapter; }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		bindSubviews(view);

		initList();

		// A region id of 0 or less falls back to the region stored in prefs.
		if (request.getRegionId() <= 0) {
			request.setRegionId(Prefs.getRegion(callbacks.getApplicationContext()));
		}

		// The same flag chooses the counts layout, and its negation is passed as the second
		// argument to getChildCategories.
		boolean newIdeaActive = Flags.isActive("app_subcategory_icons");

		List<Category> categories = SafeDataProvider.provide(
				() -> JijiApp.app().getCategoriesProvider().getChildCategories(
						request.getId(),
						!newIdeaActive
				),
				null
		);
		// A null result becomes an empty list, so setItems always receives a list.
		if (categories == null) {
			categories = new ArrayList<>();
		}

		if (newIdeaActive) {
			adapter().setShowCounts(true);
			SparseIntArray iconMap = null;
			if (CategoriesCache.isCategoryWithIcons(request.getId())) {
				iconMap = CategoriesCache.getIconsForCategory(request.getId());
				// icons are shown only if every child category has one
				if (iconMap != null) {
					for (Category c: categories) {
						if (iconMap.get(c.id, 0) == 0) {
							iconMap = null;
							break;
						}
					}
				}
				// When the category is not marked as having icons, setIconMap is not called and
				// the adapter keeps its current map, which starts as null.
				adapter().setIconMap(iconMap);
			}
		} else {
			adapter().setShowCounts(false);
		}
		adapter().setItems(categories);

		restoreScrollPosition();
	}

	@Override
	protected SubcategoryAdapter createAdapter() {
		return new SubcategoryAdapter(getApplicationContext(), this);
	}

	@Override
	public int getTopBarLayout() {
		return R.layout.menu_search_new_collapsed;
	}

	@Override
	public void setupTopBar(TopBar bar) {
		super.setupTopBar(bar);
		searchBar = bar.findViewById(R.id.search_panel);
		// Setup runs later on the view's message queue; if the page is finishing by then, it is
		// skipped.
		searchBar.post(() -> {
			if (isFinishing()) return;

			searchBar.setupAsDummySearchbar(this);
			searchBar.setupBackButton(this);
			searchBar.setupFilters(this, true, false);
			searchBar.updateFiltersCount(getAppliedFiltersCount());
		});
	}

	@Override
	protected void detachBars() {
		super.detachBars();
		// The reference is dropped when the bars detach, so the page holds nothing from the old
		// top bar.
		searchBar = null;
	}

	@Override
	public void onClick(View v) {
		// The dummy search bar opens search history, and a row opens the category stored in its
		// tag by bind; every other view goes to the base handler.
		if (v.getId() == R.id.search_bar_dummy) {
			open(RequestBuilder.makeSearchHistory(true));
		}
		else if (v.getId() == R.id.category) {
			openCategoryPage((Category)v.getTag());
		}
		else
		super.onClick(v);
	}

	private void openCategoryPage(Category cat) {
		// The tapped row's position is saved before leaving, so it can be restored when the page
		// is shown again.
		saveScrollPosition(adapter().getItemPosition(cat));
		// Categories with their own page open a category-limited list, others a plain advert list;
		// both take the region from prefs rather than from the request.
		if (CategoriesCache.hasOwnCategoryPage(cat.id)) {
			open(RequestBuilder.makeAdvertListCategoryLimited(
					cat.id,
					Prefs.getRegion(getContext())
			));
		} else {
			open(RequestBuilder.makeAdvertList(
					cat.id,
					Prefs.getRegion(getContext())
			));
		}
	}

	@Override
	protected CharSequence getTitle() {
		// A title is looked up only for positive ids; otherwise, or when the lookup gives null,
		// the page shows "Categories".
		String title = SafeDataProvider.provide(
				() -> request.getId() > 0
						? JijiApp.app().getCategoriesProvider().getCategoryTitle(request.getId())
						: null,
				null
		);
		return title == null ? "Categories" : title;
	}

}
