package ng.jiji.app.pages.pickers.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.adapters.BaseItemAdapter;

/**
 * Multi-select value list. It keeps every value in allValues and displays only those that match
 * the current filter.
 */
class AttributeMultiValuesAdapter extends BaseItemAdapter<IFieldValue, AttrValueViewHolder> {

    private List<IFieldValue> allValues;
    /**
     * This is the same set passed to the constructor. setCheckedIds changes it in place, so the
     * caller sees the changes.
     */
    private final Set<Integer> checkedIds;
    private String prevSearch;

    AttributeMultiValuesAdapter(Context context, Set<Integer> chosen, View.OnClickListener listener) {
        super(context, listener);
        checkedIds = chosen;
    }

    public void setCheckedIds(Collection<Integer> ids) {
        checkedIds.clear();
        checkedIds.addAll(ids);
    }

    @Override
    public void setItems(List<? extends IFieldValue> items) {
        allValues = items == null ? null : new ArrayList<>(items);
        applyFilterAndSetItems();
    }

    @Override
    public void appendItems(List<? extends IFieldValue> items) {
        allValues.addAll(items);
        // The whole list is filtered and grouped again, so popular values stay under one header.
        applyFilterAndSetItems();
    }

    void setFilter(String filter) {
        if (filter == null) {
            filter = "";
        }
        // Null and blank filters both become "". An unchanged filter skips the rebuild, but the
        // first call always runs because prevSearch starts as null.
        filter = filter.trim();
        if (filter.equals(prevSearch)) return;

        prevSearch = filter;

        applyFilterAndSetItems();
    }

    private void applyFilterAndSetItems() {
        // The previous list is kept so the change can be animated as a diff.
        List<IFieldValue> oldValues = itemList;
        itemList = filterValues(allValues, prevSearch);
        animateItems(oldValues, itemList);
    }

    /**
     * Puts popular values first, each group under a splitter header. For example, 5 values with 2
     * popular give 7 rows: header, 2 popular, header, 3 others.
     */
    private List<? extends IFieldValue> groupValuesByPopularity(List<? extends IFieldValue> values) {
        List<? extends IFieldValue> popular = Stream.of(values).filter(IFieldValue::isPopular).toList();
        //if there are no populars (or all are popular), we don't need splitters
        if (popular.isEmpty() || popular.size() >= values.size()) {
            return values;
        }
        //else, add splitters
        List<? extends IFieldValue> minor = Stream.of(values).filterNot(IFieldValue::isPopular).toList();
        // The extra capacity of 2 is for the two splitter headers.
        List<IFieldValue> popularAndAll = new ArrayList<>(values.size() + 2);

        popularAndAll.add(new FieldValueSplitter(appContext.getString(R.string.select_popular_values_title)));
        popularAndAll.addAll(popular);
        popularAndAll.add(new FieldValueSplitter(appContext.getString(R.string.select_other_values_title)));
        popularAndAll.addAll(minor);

        return popularAndAll;
    }

    private List<IFieldValue> filterValues(List<? extends IFieldValue> items, String filter) {
        if (items == null || items.isEmpty()) {
            return new ArrayList<>();
        }
        // Splitters appear only when there is no filter. A filtered list has no headers.
        if (filter == null || filter.isEmpty()) {
            return new ArrayList<>(groupValuesByPopularity(items));
        }

        //filter
        String query = filter.toLowerCase();
        List<IFieldValue> inNamesStart = new ArrayList<>();
        List<IFieldValue> inNamesAny = new ArrayList<>();
        for (IFieldValue item : items) {
            String titlelc = item.getName().toLowerCase();
            int ix = titlelc.indexOf(query);
            if (ix == 0) {
                inNamesStart.add(item);
            } else if (ix > 0) {
                inNamesAny.add(item);
            }
        }
        if (!inNamesAny.isEmpty()) {
            inNamesStart.addAll(inNamesAny);
        }
        return inNamesStart;
    }

    @Override
    protected int getItemLayout(IFieldValue item) {
        // The layout id also serves as the view type in onCreateItemViewHolder.
        if (item instanceof FieldValueSplitter) {
            return AttrValueSplitterViewHolder.LAYOUT;
        }
        return AttrValueViewHolder.LAYOUT;
    }

    @Override
    protected void onBindItemViewHolder(AttrValueViewHolder vh, int index) {
        IFieldValue value = getItemAt(index);
        // The checked state is looked up by id in the shared checkedIds set.
        boolean checked = checkedIds.contains(value.getId());
        boolean isOdd = (index % 2) == 1;
        vh.fill(value, prevSearch, checked, isOdd);
    }

    @Override
    protected AttrValueViewHolder onCreateItemViewHolder(ViewGroup parent, int type) {
        if (type == AttrValueViewHolder.LAYOUT) {
            return new AttrValueViewHolder(inflate(AttrValueViewHolder.LAYOUT, parent), listener);
        } else if (type == AttrValueSplitterViewHolder.LAYOUT) {
            return new AttrValueSplitterViewHolder(inflate(AttrValueSplitterViewHolder.LAYOUT, parent));
        }
        return super.onCreateItemViewHolder(parent, type);
    }

    private void animateItems(List<? extends IFieldValue> oldItems, List<? extends IFieldValue> newItems) {
        // With an empty old or new list there is nothing to diff, so everything is refreshed.
        if (oldItems == null || oldItems.isEmpty() || newItems == null || newItems.isEmpty()) {
            notifyDataSetChanged();
            return;
        }

        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                IFieldValue oldItem = oldItems.get(oldItemPosition);
                IFieldValue newItem = newItems.get(newItemPosition);
                // Rows are matched by equals(), so moved values animate as moves.
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areContentsTheSame(int i, int i1) {
                // Every matched row is rebound, so its checked state and highlight are refreshed.
                return false;
            }
        });
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    protected long getItemId(int i, IFieldValue item) {
        return i;
    }

    private static class AttrValueSplitterViewHolder extends AttrValueViewHolder {

        static final int LAYOUT = R.layout.item_attr_value_splitter;

        AttrValueSplitterViewHolder(View view) {
            super(view, null);
        }

        @Override
        void fill(IFieldValue item, String filter, boolean selected, boolean isOdd) {
            // A splitter never shows a count or a check, but its title is still highlighted with
            // the filter.
            itemView.setTag(item);

            countAds.setVisibility(View.VISIBLE);
            countAds.setText(null);
            countAds.setChecked(false);

            title.setVisibility(View.VISIBLE);
            title.setText(TextUtils.highlightedText(item.getName(), filter));
            title.setEnabled(true);
        }

    }

    private static class FieldValueSplitter extends FieldValue {

        FieldValueSplitter(String search) {
            // Splitter rows carry id -1, and their header text is used as the name.
            super(-1, search);
        }

    }
}
