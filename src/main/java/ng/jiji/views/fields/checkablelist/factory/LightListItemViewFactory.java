package ng.jiji.views.fields.checkablelist.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ng.jiji.views.R;
import ng.jiji.views.fields.checkablelist.ICheckableItemViewFactory;

/**
 * Plain rows: the item's title, its count when counts are shown, and a mark on the checked row.
 */
public abstract class LightListItemViewFactory<Item> implements ICheckableItemViewFactory<Item> {

    private final Context context;

    public LightListItemViewFactory(Context context) {
        this.context = context;
    }

    public abstract CharSequence getTitle(Item item);

    public boolean displayCounts() {
        return false;
    }

    public CharSequence getCountText(Item item) {
        return null;
    }

    @Override
    public View createItemView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_light_list, parent, false);
    }

    @Override
    public void bindItemView(View view, Item item, boolean checked) {
        ((TextView) view.findViewById(R.id.text)).setText(getTitle(item));
        TextView count = view.findViewById(R.id.count);
        CharSequence countText = displayCounts() ? getCountText(item) : null;
        count.setText(countText);
        count.setVisibility(countText == null ? View.GONE : View.VISIBLE);
        view.setActivated(checked);
        view.findViewById(R.id.check).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }
}
