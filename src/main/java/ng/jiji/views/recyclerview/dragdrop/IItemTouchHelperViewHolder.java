package ng.jiji.views.recyclerview.dragdrop;

import android.graphics.Canvas;

/**
 * A cell that can be dragged: its look while dragged, the directions it moves in
 * (ItemTouchHelper flags) and the placeholder drawn where it was.
 */
public interface IItemTouchHelperViewHolder {

    void setDraggingState(boolean isDragging);

    int getDragDirections();

    void drawDragPlaceholder(Canvas canvas);
}
