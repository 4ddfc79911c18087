/*
 * Makes and binds the picker's rows for region leaves. viewType maps each leaf to one of three
 * codes, and createItemViewHolder must use the same codes: 1 for the my-location row, 2 for the
 * splitter between popular and other regions, 0 for an ordinary checkable row. The picker pushes
 * its chosen leaf, search text and opened path into the factory. bindItemViewHolder reads these to
 * decide checkmarks, expanded parents and highlighted names.
 */
package ng.jiji.app.pages.pickers.region;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.pages.pickers.region.cells.MyLocationRegionViewHolder;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.recyclerview.CheckableTextViewHolder;
import ng.jiji.views.recyclerview.IItemViewHolderFactory;

public class RegionViewFactory implements IItemViewHolderFactory<CheckableTextViewHolder, RegionLeaf> {

    private final LayoutInflater inflater;
    /**
     * Leaves along the currently opened branch. setCurrentPath replaces the contents, and
     * getCurrentPath returns this live set rather than a copy.
     */
    private final Set<RegionLeaf> currentPath = new HashSet<>();
    private RegionLeaf chosenRegion;
    private String search;

    RegionViewFactory(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void setChosenItem(RegionLeaf item) {
        chosenRegion = item;
    }

    @Override
    public void setSearchedText(String text) {
        search = text;
    }

    @Override
    public Collection<RegionLeaf> getCurrentPath() {
        return currentPath;
    }

    @Override
    public void setCurrentPath(Collection<RegionLeaf> value) {
        currentPath.clear();
        currentPath.addAll(value);
    }

    @Override
    public int viewType(int position, RegionLeaf item) {
        //MyLocation item
        if (item.region instanceof MyLocation) {
            return 1;
        }
        //Splitter between POPULAR and ALL lists
        else if (item.region instanceof HeaderRegion) {
            return 2;
        }
        else {
            return 0;
        }
    }

    @Override
    public CheckableTextViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new MyLocationRegionViewHolder(inflater.inflate(MyLocationRegionViewHolder.LAYOUT, parent, false));
        } else if (viewType == 2) {
            return new RegionSplitterViewHolder(inflater.inflate(RegionSplitterViewHolder.LAYOUT, parent, false));
        } else {
            return new CheckableTextViewHolder(inflater.inflate(CheckableTextViewHolder.LAYOUT, parent, false));
        }
    }

    @Override
    public void bindItemViewHolder(CheckableTextViewHolder genericHolder, RegionLeaf item, int position) {
        // The splitter's title depends on whether its header region is popular. Its binding
        // returns early, so no leaf state is applied to it.
        if (genericHolder instanceof RegionSplitterViewHolder) {
            RegionSplitterViewHolder holder = (RegionSplitterViewHolder)genericHolder;
            holder.setTitle(item.region.isPopular() ? R.string.select_popular_values_title : R.string.select_other_values_title);
            holder.setParent(false, false);
            holder.itemView.setBackgroundResource(R.color.zebra_item_dark);
            holder.showShadow(position > 0);
            return;
        }

        //my location item
        if (genericHolder instanceof MyLocationRegionViewHolder && item.region instanceof MyLocation) {
            MyLocation region = (MyLocation) item.region;
            // The stored name is shown when the location is found or a name is set. Only an
            // unfound location with a null name shows "Not found".
            String name = region.isFound() || region.name != null ? region.name : "Not found";

            genericHolder.setTitle(name);
            genericHolder.setParent(false, false);
            genericHolder.itemView.setBackgroundResource(R.drawable.list_item_selector);

            return;
        }

        //leaf_items
        boolean highlightText = search != null && !search.isEmpty();
        if (highlightText) {
            genericHolder.setTitle(TextUtils.highlightedText(item.region.name, search));
        } else {
            genericHolder.setTitle(item.region.name);
        }
        // A negative count means no count is set on the row.
        if (item.region.foundAds >= 0) {
            genericHolder.setCountAds(item.region.foundAds);
        }

        // A selectable parent is drawn as a plain, checkable row and also highlighted. It is never
        // shown as expanded.
        if (item.region.isSelectableParent()) {
            genericHolder.setParent(false, false);
            genericHolder.setChecked(chosenRegion != null && chosenRegion.region.id == item.region.id);
        } else {
            // A leaf with children is drawn as a parent and marked active when it is on the
            // current path. It is never checked itself. Checks compare region ids, so if the
            // chosen leaf has id 12, only a childless row with id 12 gets the check.
            boolean isParentItem = item.childRegions != null && !item.childRegions.isEmpty();
            boolean selected = currentPath.contains(item);
            genericHolder.setParent(isParentItem, selected);
            genericHolder.itemView.setActivated(selected);
            genericHolder.setChecked(!isParentItem && chosenRegion != null && chosenRegion.region.id == item.region.id);
        }

        genericHolder.setHighlighted(item.region.isSelectableParent());
        genericHolder.setIcon(0);

        genericHolder.itemView.setBackgroundResource(R.drawable.list_item_selector);
    }

    /**
     * Header row placed between the popular and other region lists.
     */
    static class RegionSplitterViewHolder extends CheckableTextViewHolder {

        private static final int LAYOUT = R.layout.item_picker_splitter;

        RegionSplitterViewHolder(View view) {
            super(view);
        }

        void showShadow(boolean value) {
            return;
        }

    }
}
