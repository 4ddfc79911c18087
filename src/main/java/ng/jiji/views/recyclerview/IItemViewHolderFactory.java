package ng.jiji.views.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

/**
 * Makes and fills the rows of the pages of a tree picker; it knows the searched text, the chosen
 * item and the path of items opened so far.
 */
public interface IItemViewHolderFactory<VH extends RecyclerView.ViewHolder, Item> {

    void setSearchedText(String text);

    void setChosenItem(Item chosen);

    Collection<Item> getCurrentPath();

    void setCurrentPath(Collection<Item> path);

    VH createItemViewHolder(ViewGroup parent, int viewType);

    int viewType(int position, Item item);

    void bindItemViewHolder(VH holder, Item item, int position);
}
