package ng.jiji.views.cells;

import android.view.View;

/**
 * A holder built once and kept (a header or footer): the RecyclerView never recycles it into
 * another position.
 */
public class StaticViewHolder extends TypedViewHolder {

    public StaticViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
        setIsRecyclable(false);
    }
}
