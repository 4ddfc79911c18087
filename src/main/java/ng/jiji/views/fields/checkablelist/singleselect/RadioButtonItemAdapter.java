package ng.jiji.views.fields.checkablelist.singleselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ng.jiji.views.fields.checkablelist.ICheckableItemViewFactory;

/**
 * Rows of radio buttons titled by their items; onBindViewHolder may add to a row after it is bound.
 */
public class RadioButtonItemAdapter<Item> implements ICheckableItemViewFactory<Item> {

    private final Context context;

    public RadioButtonItemAdapter(Context context) {
        this.context = context;
    }

    protected int getItemLayout() {
        return RadioButtonExpandableViewHolder.LAYOUT;
    }

    @Override
    public View createItemView(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(getItemLayout(), parent, false);
        view.setTag(new RadioButtonExpandableViewHolder(view));
        return view;
    }

    @Override
    public void bindItemView(View view, Item item, boolean checked) {
        RadioButtonExpandableViewHolder holder = (RadioButtonExpandableViewHolder) view.getTag();
        holder.bind(String.valueOf(item), checked);
        onBindViewHolder(holder, item);
    }

    public void onBindViewHolder(RadioButtonExpandableViewHolder holder, Item item) {
    }
}
