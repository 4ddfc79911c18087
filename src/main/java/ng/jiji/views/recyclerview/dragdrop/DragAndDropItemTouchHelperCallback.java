package ng.jiji.views.recyclerview.dragdrop;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback that lets the cells implementing IItemTouchHelperViewHolder be dragged
 * (started by the owner, not by a long press) and dropped over each other, and tells the adapter.
 * There is no swiping.
 */
public class DragAndDropItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final IItemTouchHelperAdapter adapter;

    public DragAndDropItemTouchHelperCallback(IItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof IItemTouchHelperViewHolder) {
            return makeMovementFlags(((IItemTouchHelperViewHolder) viewHolder).getDragDirections(), 0);
        }
        return 0;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current,
                               @NonNull RecyclerView.ViewHolder target) {
        return target instanceof IItemTouchHelperViewHolder;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder src,
                          @NonNull RecyclerView.ViewHolder dst) {
        return adapter.onItemMove(src, dst);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            if (viewHolder instanceof IItemTouchHelperViewHolder) {
                ((IItemTouchHelperViewHolder) viewHolder).setDraggingState(true);
            }
            adapter.onDragStarted(viewHolder);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof IItemTouchHelperViewHolder) {
            ((IItemTouchHelperViewHolder) viewHolder).setDraggingState(false);
        }
        adapter.onDragFinished(viewHolder);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof IItemTouchHelperViewHolder) {
            // The placeholder stays where the cell was taken from.
            int save = c.save();
            c.translate(viewHolder.itemView.getLeft(), viewHolder.itemView.getTop());
            ((IItemTouchHelperViewHolder) viewHolder).drawDragPlaceholder(c);
            c.restoreToCount(save);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
