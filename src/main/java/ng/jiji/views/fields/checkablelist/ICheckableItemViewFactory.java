package ng.jiji.views.fields.checkablelist;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the rows of a list of items to check.
 */
public interface ICheckableItemViewFactory<Item> {

    View createItemView(ViewGroup parent);

    void bindItemView(View view, Item item, boolean checked);
}
