package ng.jiji.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ng.jiji.views.cells.IFooterViewHolderFactory;
import ng.jiji.views.cells.SimpleTextHolder;
import ng.jiji.views.cells.TypedViewHolder;

/**
 * Adapter positions run through headers first, then items, then footers. Item indexes passed to
 * subclasses exclude the headers.
 */
public abstract class BaseHeaderFooterAdapter<ItemViewHolder extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context appContext;

    private LayoutInflater inflater;
    protected View.OnClickListener listener;
    private List<TypedViewHolder> headers;
    private List<IFooterViewHolderFactory> footers;

    public BaseHeaderFooterAdapter(Context appContext, View.OnClickListener listener) {
        this.appContext = appContext;
        this.inflater = LayoutInflater.from(appContext);
        this.listener = listener;
    }

    protected View inflate(@LayoutRes int layout, ViewGroup parent) {
        return inflater.inflate(layout, parent, false);
    }

    protected abstract int layoutForItem(int pos);

    @Override
    public final int getItemViewType(int position) {
        int headersCount = headersCount();
        if (position < headersCount) return headers.get(position).getViewType();

        int itemsCount = itemsCount();
        if (position >= headersCount + itemsCount) {
            return footers.get(position - headersCount - itemsCount).getViewType();
        }

        // Item view types must differ from all header and footer view types, since
        // onCreateViewHolder matches holders by type.
        return layoutForItem(position - headersCount);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The subclass gets the first chance; returning null falls through to headers and footers.
        ItemViewHolder holder = onCreateItemViewHolder(parent, viewType);
        if (holder != null) return holder;

        if (headers != null) {
            for (TypedViewHolder h : headers) {
                if (h.viewType == viewType) {
                    h.setAddedToRecycleView();
                    // Each header is a single prebuilt instance that is reused. Its view is
                    // detached from any previous parent, because a view can have only one parent.
                    parent.removeView(h.itemView);
                    return h;
                }
            }
        }

        if (footers != null) {
            for (IFooterViewHolderFactory f : footers) {
                if (f.getViewType() == viewType)
                    return f.createViewHolder(parent);
            }
        }

        // An unknown view type gets an empty placeholder instead of failing.
        SimpleTextHolder defHolder = new SimpleTextHolder(inflater.inflate(SimpleTextHolder.LAYOUT, parent, false), viewType);
        defHolder.setText("");
        return defHolder;
    }

    protected ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headersCount = headersCount();
        if (position < headersCount) {
            if (holder instanceof TypedViewHolder) {
                onBindHeaderFooterHolder((TypedViewHolder) holder, position);
            }
            return;
        }

        int itemsCount = itemsCount();
        if (position < headersCount + itemsCount) {
            int itemIndex = position - headersCount;
            try {
                //noinspection unchecked
                onBindItemViewHolder((ItemViewHolder)holder, itemIndex);
                //noinspection unchecked
                notifyItemShown((ItemViewHolder)holder, itemIndex);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            return;
        }

        if (holder instanceof TypedViewHolder) {
            onBindHeaderFooterHolder((TypedViewHolder) holder, position);
            try {
                // Footer index equals position minus headers minus items. onBindHeaderFooterHolder
                // runs before the factory's bind.
                footers.get(position - headersCount - itemsCount).bind((TypedViewHolder) holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unused")
    protected void notifyItemShown(ItemViewHolder holder, int itemIndex) {
        //do nothing
    }

    protected void onBindHeaderFooterHolder(TypedViewHolder holder, int position) {
        holder.setShownByRecyclerView(position);
        OnHeaderFooterShownListener listener = onHeaderFooterShownListener;
        if (listener != null && listener.onHeaderFooterShown(holder, position)) {
            onHeaderFooterShownListener = null;
        }
    }

    /**
     * Told of each header or footer cell that is bound; a true result stops further reports to it.
     */
    public interface OnHeaderFooterShownListener {
        boolean onHeaderFooterShown(TypedViewHolder holder, int adapterPosition);
    }

    private OnHeaderFooterShownListener onHeaderFooterShownListener;

    public void setOnHeaderFooterShownListener(OnHeaderFooterShownListener listener) {
        this.onHeaderFooterShownListener = listener;
    }

    protected void onBindItemViewHolder(ItemViewHolder holder, int position) {
        //NOP
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof TypedViewHolder) {
            ((TypedViewHolder) holder).setRecycledByRecycleView();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof TypedViewHolder) {
            ((TypedViewHolder) holder).setDetachedFromWindow();
        }
    }

    public abstract int itemsCount();

    @Override
    public final int getItemCount() {
        return headersCount() + footersCount() + itemsCount();
    }

    private int footersCount() {
        return footers == null ? 0 : footers.size();
    }

    private int headersCount() {
        return headers == null ? 0 : headers.size();
    }

    public void removeHeaders() {
        headers = null;
        notifyDataSetChanged();
    }

    public void addHeader(TypedViewHolder header) {
        if (header == null) return;

        if (headers == null) {
            headers = new ArrayList<>();
        }

        headers.add(header);
        notifyDataSetChanged();
    }

    public void prependHeader(TypedViewHolder header) {
        if (header == null) return;

        if (headers == null) {
            headers = new ArrayList<>();
        }

        headers.add(0, header);
        notifyDataSetChanged();
    }

    /**
     * The diff covers only the headers, which start at position 0, so zero offsets are passed. The
     * diff is computed against the old list before the field is replaced, and dispatched
     * afterwards so that the counts reported then are the new ones. The caller's list is copied.
     */
    public void setHeaders(List<TypedViewHolder> newHeaders, boolean animated) {
        if (animated) {
            this.headers = (this.headers == null) ? new ArrayList<>() : this.headers;

            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffUtilCallback(
                    this.headers, (newHeaders == null) ? new ArrayList<>() : newHeaders,
                    0, 0));

            this.headers = (newHeaders == null) ? null : new ArrayList<>(newHeaders);
            diffResult.dispatchUpdatesTo(this);

        } else {

            this.headers = (newHeaders == null) ? null : new ArrayList<>(newHeaders);
            this.notifyDataSetChanged();
        }
    }

    /**
     * newHeaders must not be null.
     */
    public void addHeaders(Collection<? extends TypedViewHolder> newHeaders) {
        if (headers == null) {
            headers = new ArrayList<>();
        }

        headers.addAll(newHeaders);
        notifyDataSetChanged();
    }

    public void removeFooters() {
        footers = null;
        notifyDataSetChanged();
    }

    public void addFooter(TypedViewHolder footer) {
        if (footer == null) return;

        addFooterFactory(new SingleInstanceHolderFactory(footer));
    }

    public void addFooterFactory(IFooterViewHolderFactory footer) {
        if (footer == null) return;

        if (footers == null) {
            footers = new ArrayList<>();
        }

        footers.add(footer);
        notifyDataSetChanged();
    }

    /**
     * Item index is converted to adapter position by adding the header count.
     */
    protected void notifyItemsAppended(int fromIndex, int count) {
        notifyItemRangeInserted(fromIndex + headersCount(), count);
    }

    protected void notifyItemsRemoved(int fromIndex, int count) {
        notifyItemRangeRemoved(fromIndex + headersCount(), count);
    }

    /**
     * With 2 headers, old 5 and new 3, positions 2 to 4 are marked changed and positions 5 and 6
     * removed.
     */
    protected void notifyAllItemsChanged(int oldCount, int newCount) {
        if (newCount > oldCount) {
            if (oldCount > 0) {
                notifyItemRangeChanged(headersCount(), oldCount);
            }
            notifyItemRangeInserted(headersCount() + oldCount, newCount - oldCount);
        } else if (newCount == oldCount) {
            if (oldCount > 0) {
                notifyItemRangeChanged(headersCount(), oldCount);
            }
        } else {
            if (newCount > 0) {
                notifyItemRangeChanged(headersCount(), newCount);
            }
            notifyItemRangeRemoved(headersCount() + newCount, oldCount - newCount);
        }
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public int getAdapterPosition(int itemIndex) {
        return itemIndex + headersCount();
    }

    /**
     * The result is negative for header positions.
     */
    public int getItemIndex(int position) {
        return position - headersCount();
    }

    public void removeHeadersOfClass(Class... classes) {
        if (headers == null) return;

        int oldDataSize = headers.size();

        // Removal goes through the iterator so the list can change during the loop. Only a real
        // removal triggers a refresh.
        Iterator<TypedViewHolder> iterator = headers.iterator();

        while (iterator.hasNext()) {
            TypedViewHolder h = iterator.next();

            for (Class clazz : classes) {
                if (clazz.isInstance(h)) {
                    iterator.remove();
                    break;
                }
            }
        }

        if (headers.size() != oldDataSize) {
            notifyDataSetChanged();
        }
    }

    public void removeHeaders(Collection<TypedViewHolder> toRemove) {
        if (headers == null) return;

        int oldDataSize = headers.size();

        headers.removeAll(toRemove);

        if (headers.size() != oldDataSize) {
            notifyDataSetChanged();
        }
    }

    public void notifyFooterChanged(TypedViewHolder footer) {
        // Footers not currently attached are skipped.
        if (!footer.isAddedToRecyclerView()) return;

        if (footers == null) return;

        // footers added via addFooter() are wrapped into a SingleInstanceHolderFactory
        int index = -1;
        for (int i = 0; i < footers.size(); i++) {
            IFooterViewHolderFactory factory = footers.get(i);
            if (footer.equals(factory)
                    || (factory instanceof SingleInstanceHolderFactory && ((SingleInstanceHolderFactory) factory).holder == footer)) {
                index = i;
                break;
            }
        }
        if (index < 0) return;

        // With 1 header, 10 items and footer index 0, the position is 11.
        int position = headersCount() + itemsCount() + index;
        notifyItemChanged(position);
    }

    public void notifyHeaderChanged(TypedViewHolder header) {
        if (!header.isAddedToRecyclerView()) return;

        if (headers == null) return;

        int index = headers.indexOf(header);
        if (index < 0) return;

        // Headers come first, so the header index is its adapter position.
        notifyItemChanged(index);
    }

    /**
     * equals decides identity in a diff and contentEquals decides whether a row must be redrawn.
     */
    protected interface DifferentItem {
        boolean contentEquals(DifferentItem other);

        boolean equals(Object o);
    }

    /**
     * An empty old or new list gets a full refresh. Otherwise itemsCount() must already report the
     * new list's size, since the updates are dispatched right away.
     */
    protected void animateListChanges(List oldList, List newList) {
        if (oldList == null || oldList.isEmpty()) {
            notifyDataSetChanged();
            return;
        }

        if (newList == null || newList.isEmpty()) {
            notifyDataSetChanged();
            return;
        }

        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffUtilCallback(oldList, newList, headersCount(), footersCount()));
        result.dispatchUpdatesTo(this);
    }

    public int getHeaderIndex(Class<? extends TypedViewHolder> holderClass) {
        if (headers == null) return -1;

        // The search runs from the end, so the last matching header wins.
        for (int i = headers.size() - 1; i >= 0; --i) {
            if (holderClass.isInstance(headers.get(i)))
                return i;
        }

        return -1;
    }

    private static class ItemDiffUtilCallback extends DiffUtil.Callback {

        private final List oldList = new ArrayList();
        private final List newList = new ArrayList();

        ItemDiffUtilCallback(List oldList, List newList, int headersCount, int footersCount) {

            // headers and footers are represented by unique placeholder values equal in both lists
            int dummy = Integer.MAX_VALUE;
            // Counting down from Integer.MAX_VALUE, each placeholder equals only its counterpart
            // at the same index. Headers and footers therefore read as unchanged, and the real
            // items keep their adapter offsets.
            for (int i = 0; i < headersCount; ++i) {
                --dummy;
                this.oldList.add(dummy);
                this.newList.add(dummy);
            }

            this.oldList.addAll(oldList);
            this.newList.addAll(newList);

            for (int i = 0; i < footersCount; ++i) {
                --dummy;
                this.oldList.add(dummy);
                this.newList.add(dummy);
            }
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Object old = oldList.get(oldItemPosition);
            Object neww = newList.get(newItemPosition);
            // A DifferentItem compared with any other kind of object always counts as changed.
            if (old instanceof DifferentItem) {
                if (neww instanceof DifferentItem) {
                    return ((DifferentItem) old).contentEquals((DifferentItem) neww);
                }
                return false;
            }
            return old.equals(neww);
        }
    }

    /**
     * This returns the same holder every time, detaching its view from any previous parent first.
     */
    private static class SingleInstanceHolderFactory implements IFooterViewHolderFactory {

        private final TypedViewHolder holder;

        SingleInstanceHolderFactory(TypedViewHolder holder) {
            super();
            this.holder = holder;
        }

        @Override
        public TypedViewHolder createViewHolder(ViewGroup parent) {
            holder.setAddedToRecycleView();
            parent.removeView(holder.itemView);
            return holder;
        }

        @Override
        public int getViewType() {
            return holder.viewType;
        }

        @Override
        public void bind(TypedViewHolder holder) {

        }
    }
}
