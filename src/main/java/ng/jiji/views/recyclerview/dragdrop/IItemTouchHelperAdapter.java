package ng.jiji.views.recyclerview.dragdrop;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose items are moved by dragging.
 */
public interface IItemTouchHelperAdapter {

    void onDragStarted(RecyclerView.ViewHolder viewHolder);

    void onDragFinished(RecyclerView.ViewHolder viewHolder);

    /**
     * True when the item moved from src's position to dst's.
     */
    boolean onItemMove(RecyclerView.ViewHolder src, RecyclerView.ViewHolder dst);
}
