package ng.jiji.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item adapter whose cells come from an IItemViewBinder, so no subclass is needed.
 */
public class BindableItemAdapter<Item, VH extends RecyclerView.ViewHolder> extends BaseItemAdapter<Item, VH> {

    private final IItemViewBinder<Item, VH> binder;

    public BindableItemAdapter(Context context, View.OnClickListener listener, IItemViewBinder<Item, VH> binder) {
        super(context, listener);
        this.binder = binder;
    }

    @Override
    protected int getItemLayout(Item item) {
        return binder.layoutForItem(item);
    }

    @Override
    protected VH onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return binder.createItemView(viewType, parent, getInflater());
    }

    @Override
    protected void onBindItemViewHolder(VH holder, int position) {
        binder.bindItem(holder, getItemAt(position), position);
    }
}
