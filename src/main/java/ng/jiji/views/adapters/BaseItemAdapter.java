package ng.jiji.views.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Header/footer adapter over a list of items; the view type of an item is getItemLayout(item).
 */
public abstract class BaseItemAdapter<Item, ItemViewHolder extends RecyclerView.ViewHolder>
        extends BaseHeaderFooterAdapter<ItemViewHolder> {

    /**
     * Told of each item cell that is bound; a true result stops further reports to it.
     */
    public interface OnViewHolderShownListener<Item> {
        boolean onItemViewHolderShown(RecyclerView.ViewHolder holder, Item item, int adapterPosition);
    }

    protected List<Item> itemList;
    private OnViewHolderShownListener<Item> onViewHolderShownListener;

    public BaseItemAdapter(Context context, View.OnClickListener listener) {
        super(context, listener);
    }

    protected abstract int getItemLayout(Item item);

    @Override
    protected int layoutForItem(int pos) {
        return getItemLayout(getItemAt(pos));
    }

    @Override
    public int itemsCount() {
        return itemList == null ? 0 : itemList.size();
    }

    /**
     * The stable id of an item (used when the adapter has stable ids); headers and footers get
     * ids of their own from the bottom of the long range.
     */
    protected long getItemId(int itemIndex, Item item) {
        return RecyclerView.NO_ID;
    }

    @Override
    public long getItemId(int position) {
        int index = getItemIndex(position);
        if (index >= 0 && index < itemsCount()) {
            return getItemId(index, getItemAt(index));
        }
        return Long.MIN_VALUE + position;
    }

    public Item getItemAt(int index) {
        return itemList.get(index);
    }

    public List<Item> getItemList() {
        return itemList;
    }

    public boolean hasData() {
        return itemsCount() > 0;
    }

    public int indexOf(Item item) {
        return itemList == null ? -1 : itemList.indexOf(item);
    }

    /**
     * The adapter position of the item, or -1 when it is not in the list.
     */
    public int getItemPosition(Item item) {
        int index = indexOf(item);
        return index < 0 ? -1 : getAdapterPosition(index);
    }

    /**
     * A null list empties the adapter; the caller's list is copied.
     */
    public void setItems(List<? extends Item> items) {
        itemList = items == null ? null : new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void appendItems(List<? extends Item> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int oldCount = itemsCount();
        if (itemList == null) {
            itemList = new ArrayList<>(items);
        } else {
            itemList.addAll(items);
        }
        notifyItemsAppended(oldCount, items.size());
    }

    /**
     * Puts the item in place of the one equal to it and redraws that cell.
     */
    public void updateItem(Item item) {
        int index = indexOf(item);
        if (index >= 0) {
            itemList.set(index, item);
            notifyItemChanged(getAdapterPosition(index));
        }
    }

    public void removeItem(Item item) {
        int index = indexOf(item);
        if (index >= 0) {
            itemList.remove(index);
            notifyItemsRemoved(index, 1);
        }
    }

    public void setOnViewHolderShownListener(OnViewHolderShownListener<Item> listener) {
        this.onViewHolderShownListener = listener;
    }

    @Override
    protected void notifyItemShown(ItemViewHolder holder, int itemIndex) {
        super.notifyItemShown(holder, itemIndex);
        OnViewHolderShownListener<Item> listener = onViewHolderShownListener;
        if (listener != null && itemIndex < itemsCount()
                && listener.onItemViewHolderShown(holder, getItemAt(itemIndex), getAdapterPosition(itemIndex))) {
            onViewHolderShownListener = null;
        }
    }
}
