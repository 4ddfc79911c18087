package ng.jiji.views.cells;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder that carries its own view type (usually its layout id), so adapters can use
 * prebuilt holders as headers and footers; it also knows whether a RecyclerView holds it now.
 */
public class TypedViewHolder extends RecyclerView.ViewHolder {

    public final int viewType;

    private boolean addedToRecyclerView = false;
    private int shownPosition = RecyclerView.NO_POSITION;

    public TypedViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setAddedToRecycleView() {
        addedToRecyclerView = true;
    }

    public boolean isAddedToRecyclerView() {
        return addedToRecyclerView;
    }

    public void setShownByRecyclerView(int position) {
        addedToRecyclerView = true;
        shownPosition = position;
    }

    /**
     * The adapter position it was last bound at, or NO_POSITION once recycled.
     */
    public int getShownPosition() {
        return shownPosition;
    }

    public void setRecycledByRecycleView() {
        addedToRecyclerView = false;
        shownPosition = RecyclerView.NO_POSITION;
    }

    public void setDetachedFromWindow() {
    }

    /**
     * A hidden cell also takes no height, so it leaves no gap in the list.
     */
    public void setVisible(boolean visible) {
        itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params != null) {
            params.height = visible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            itemView.setLayoutParams(params);
        }
    }
}
