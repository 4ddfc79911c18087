package ng.jiji.views.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ng.jiji.views.fields.checkablelist.multiselect.OnItemCheckedListener;

/**
 * One page (one level) of a tree picker: a list of items whose rows come from the factory; a
 * tapped row goes to the listener as checked.
 */
public class RecyclerViewPage<Item, VH extends RecyclerView.ViewHolder> extends RecyclerView {

    private IItemViewHolderFactory<VH, Item> factory;
    private OnItemCheckedListener<Item> listener;
    private final List<Item> items = new ArrayList<>();

    private final Adapter<VH> adapter = new Adapter<VH>() {
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return factory.createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            Item item = items.get(position);
            factory.bindItemViewHolder(holder, item, position);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCheckedChanged(item, true);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return factory.viewType(position, items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };

    public RecyclerViewPage(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setup(IItemViewHolderFactory<VH, Item> factory, OnItemCheckedListener<Item> listener) {
        this.factory = factory;
        this.listener = listener;
        setAdapter(adapter);
    }

    /**
     * Without animate the item animator is off for this change.
     */
    public void setItems(List<Item> newItems, boolean animate) {
        if (!animate) {
            setItemAnimator(null);
        }
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        adapter.notifyDataSetChanged();
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Redraws the rows of the given items.
     */
    public void updateItems(Collection<Item> changed) {
        for (int i = 0; i < items.size(); i++) {
            if (changed == null || changed.contains(items.get(i))) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    public void scrollTo(Item item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            scrollToPosition(index);
        }
    }

    public void scrollToTop() {
        scrollToPosition(0);
    }
}
