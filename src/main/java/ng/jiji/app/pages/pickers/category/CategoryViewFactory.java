/*
 * Creates and binds one row type for category lists. Each row shows a title with the search match
 * highlighted, an icon for top-level categories, an ad count, and checked or activated state.
 * setSearchedText, setChosenItem and setCurrentPath store state that every later bind reads.
 */
package ng.jiji.app.pages.pickers.category;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.categories.entities.Category;
import ng.jiji.datasets.CategoriesCache;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.recyclerview.CheckableTextViewHolder;
import ng.jiji.views.recyclerview.IItemViewHolderFactory;

public class CategoryViewFactory implements IItemViewHolderFactory<CheckableTextViewHolder, Category> {

    private final LayoutInflater inflater;
    private final SparseIntArray categoryIcons;

    private String search;
    private Category chosenCategory;
    /**
     * Categories on the open path. setCurrentPath replaces the contents of this set rather than
     * the set itself.
     */
    private final Set<Category> currentPath = new HashSet<>();

    CategoryViewFactory(Context context) {
        inflater = LayoutInflater.from(context);
        categoryIcons = CategoriesCache.getTopCategoryIcons();
    }

    @Override
    public void setSearchedText(String text) {
        this.search = text;
    }

    @Override
    public void setChosenItem(Category chosen) {
        this.chosenCategory = chosen;
    }

    @Override
    public Collection<Category> getCurrentPath() {
        return currentPath;
    }

    @Override
    public void setCurrentPath(Collection<Category> path) {
        currentPath.clear();
        currentPath.addAll(path);
    }

    @Override
    public CheckableTextViewHolder createItemViewHolder(ViewGroup parent, int type) {
        return new CheckableTextViewHolder(
                inflater.inflate(CheckableTextViewHolder.LAYOUT, parent, false)
        );
    }

    @Override
    public int viewType(int position, Category item) {
        // Every row uses the single CheckableTextViewHolder layout.
        return 0;
    }

    @Override
    public void bindItemViewHolder(CheckableTextViewHolder holder, Category category, int position) {
        if (search != null && !search.isEmpty()) {
            holder.setTitle(TextUtils.highlightedText(category.name, search));
        } else {
            holder.setTitle(category.name);
        }
        // Selectable "All X" rows get no parent marker and no icon. They are checked when their id
        // matches the chosen category.
        if (category.isSelectableParent()) {
            holder.setParent(false, false);
            holder.setIcon(0);
            holder.setChecked(chosenCategory != null && chosenCategory.id == category.id);
        } else {
            boolean isCurrent = currentPath.contains(category);
            // Top-level rows are never shown as checked, and rows on the current path are
            // activated.
            boolean isTopLevel = category.parentId <= 0;
            holder.setParent(isTopLevel, isCurrent);
            // Icons exist only for ids in the top-category icon map; any other id gets 0.
            holder.setIcon(categoryIcons.get(category.id, 0));
            holder.itemView.setActivated(isCurrent);
            holder.setChecked(!isTopLevel && chosenCategory != null && chosenCategory.id == category.id);
        }
        holder.setCountAds(category.totalAds);
        holder.itemView.setBackgroundResource(R.drawable.list_item_selector);
    }
}
