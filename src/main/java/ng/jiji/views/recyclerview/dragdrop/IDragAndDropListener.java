package ng.jiji.views.recyclerview.dragdrop;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The owner of a reorderable list: starts a drag for a cell, and hears when a drag begins and
 * ends (with whether any position changed).
 */
public interface IDragAndDropListener {

    void startDrag(RecyclerView.ViewHolder viewHolder);

    void onDragStarted();

    void onDragFinished(boolean positionsChanged);
}
