package ng.jiji.views.cells;

import android.view.ViewGroup;

/**
 * Makes and binds the holder of one footer of a header/footer adapter.
 */
public interface IFooterViewHolderFactory {

    TypedViewHolder createViewHolder(ViewGroup parent);

    int getViewType();

    void bind(TypedViewHolder holder);
}
