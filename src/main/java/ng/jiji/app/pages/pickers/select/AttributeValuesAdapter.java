package ng.jiji.app.pages.pickers.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.adapters.BaseItemAdapter;

/**
 * Shows attribute values filtered by a search text. allValues keeps the full list and itemList
 * holds what is displayed; the null value and popularity headers appear only while no search is
 * set.
 */
class AttributeValuesAdapter extends BaseItemAdapter<IFieldValue, AttrValueViewHolder> {

    private final int checkedId;
    private final FieldValue nullValue;
    @Nullable
    private List<IFieldValue> allValues;
    private String prevSearch;

    AttributeValuesAdapter(Context appContext, int checkedValue, FieldValue nullValue, View.OnClickListener onClickItem) {
        super(appContext, onClickItem);
        this.checkedId = checkedValue;
        this.nullValue = nullValue;
    }

    @Override
    public void setItems(List<? extends IFieldValue> _items) {
        allValues = _items == null ? null : new ArrayList<>(_items);
        applyFilterAndSetItems();
    }

    @Override
    public void appendItems(List<? extends IFieldValue> itemsToAppend) {
        allValues.addAll(itemsToAppend);
        // Appended values are filtered against the current search and added at the tail, with no
        // null value and no popularity grouping.
        super.appendItems(filterValues(itemsToAppend, null, prevSearch));
    }

    void setFilter(@Nullable String _search) {
        String search = _search == null ? "" : _search.trim();
        // The text is trimmed before comparing, so surrounding spaces never trigger a refilter.
        // prevSearch starts as null, so the first call with an empty text still applies.
        if (search.equals(prevSearch))
            return;
        prevSearch = search;
        applyFilterAndSetItems();
    }

    private void applyFilterAndSetItems() {
        // Keep the old list so the diff can compare it with the refiltered one.
        List<IFieldValue> oldItems = itemList;
        itemList = filterValues(allValues, nullValue, prevSearch);
        animateItems(oldItems, itemList);
    }

    private List<? extends IFieldValue> groupValuesByPopularity(List<? extends IFieldValue> values) {
        List<? extends IFieldValue> popular = Stream.of(values).filter(IFieldValue::isPopular).toList();
        // Headers are added only when both groups are non-empty. Example: 10 values with 3 popular
        // give 12 rows: a header, 3 popular values, a header and 7 others.
        if (popular.isEmpty() || popular.size() >= values.size()) {
            return values;
        }
        List<? extends IFieldValue> others = Stream.of(values).filterNot(IFieldValue::isPopular).toList();
        // Room for the two splitter rows.
        List<IFieldValue> grouped = new ArrayList<>(values.size() + 2);
        grouped.add(new FieldValueSplitter(appContext.getString(R.string.select_popular_values_title)));
        grouped.addAll(popular);
        grouped.add(new FieldValueSplitter(appContext.getString(R.string.select_other_values_title)));
        grouped.addAll(others);
        return grouped;
    }

    private List<IFieldValue> filterValues(@Nullable List<? extends IFieldValue> allValues, IFieldValue nullValue, String search) {
        if (allValues == null || allValues.isEmpty()) {
            List<IFieldValue> empty = new ArrayList<>();
            if (nullValue != null)
                empty.add(nullValue);
            return empty;
        }

        if (search == null || search.isEmpty()) {
            List<IFieldValue> all = new ArrayList<>();
            if (nullValue != null)
                all.add(nullValue);
            all.addAll(groupValuesByPopularity(allValues));
            return all;
        }

        // Prefix matches come first, then other substring matches, each in source order. Example:
        // "to" over Toyota, Lotus, Audi gives Toyota, Lotus. The null value is left out while
        // searching.
        String lcSearch = search.toLowerCase();
        List<IFieldValue> prefixed = new ArrayList<>();
        List<IFieldValue> containing = new ArrayList<>();

        for (IFieldValue value : allValues) {
            String lcName = value.getName().toLowerCase();
            int pos = lcName.indexOf(lcSearch);
            if (pos == 0) {
                prefixed.add(value);
            } else if (pos > 0) {
                containing.add(value);
            }
        }
        if (!containing.isEmpty()) {
            prefixed.addAll(containing);
        }
        return prefixed;
    }

    @Override
    protected int getItemLayout(IFieldValue item) {
        if (item instanceof FieldValueSplitter) {
            return AttrValueSplitterViewHolder.LAYOUT;
        } else {
            return AttrValueViewHolder.LAYOUT;
        }
    }

    //region holders

    @Override
    protected void onBindItemViewHolder(AttrValueViewHolder viewHolder, int position) {
        IFieldValue value = getItemAt(position);
        // Striping follows the row position, so splitter and null rows shift it.
        viewHolder.fill(value, prevSearch, value.getId() == checkedId, position % 2 == 1);
    }

    @Override
    protected AttrValueViewHolder onCreateItemViewHolder(ViewGroup parent, int itemViewType) {
        if (itemViewType == AttrValueViewHolder.LAYOUT) {
            return new AttrValueViewHolder(inflate(AttrValueViewHolder.LAYOUT, parent), listener);
        } else if (itemViewType == AttrValueSplitterViewHolder.LAYOUT) {
            return new AttrValueSplitterViewHolder(inflate(AttrValueSplitterViewHolder.LAYOUT, parent));
        } else {
            return super.onCreateItemViewHolder(parent, itemViewType);
        }
    }

    //endregion

    private void animateItems(final List<? extends IFieldValue> oldItems,
                              final List<? extends IFieldValue> newItems) {
        if (oldItems == null || oldItems.isEmpty() || newItems == null || newItems.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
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
                // Rows are matched by equals on the values.
                return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Always reported as changed so kept rows are rebound and their highlight follows
                // the new search text.
                return false;
            }
        }).dispatchUpdatesTo(this);
    }

    @Override
    protected long getItemId(int position, IFieldValue item) {
        // The id is the position, so it does not follow an item across filtering.
        return position;
    }

    //region special field values

    private static class FieldValueSplitter extends FieldValue {
        FieldValueSplitter(String title) {
            super(-1, title);
        }
    }

    private static class AttrValueSplitterViewHolder extends AttrValueViewHolder {
        static final int LAYOUT = R.layout.item_attr_value_splitter;

        AttrValueSplitterViewHolder(View itemView) {
            super(itemView, null);
        }

        @Override
        void fill(IFieldValue inItem, String textToHighlight, boolean checked, boolean grayBackground) {
            // checked and grayBackground are ignored here. The count view is cleared and unchecked
            // so a recycled holder shows no leftover state.
            itemView.setTag(inItem);
            countAds.setVisibility(View.VISIBLE);
            countAds.setText(null);
            countAds.setChecked(false);
            title.setVisibility(View.VISIBLE);
            title.setText(TextUtils.highlightedText(inItem.getName(), textToHighlight));
            title.setEnabled(true);
        }
    }
}
//endregion
