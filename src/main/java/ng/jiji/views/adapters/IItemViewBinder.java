package ng.jiji.views.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes and fills the cells of a BindableItemAdapter: the view type of each item, the holder of a
 * view type (null when it has none) and the binding of an item into its holder.
 */
public interface IItemViewBinder<Item, VH extends RecyclerView.ViewHolder> {

    int layoutForItem(Item item);

    VH createItemView(int layout, ViewGroup parent, LayoutInflater inflater);

    void bindItem(VH holder, Item item, int position);
}
