package ng.jiji.views.dialogs.singleselect;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ng.jiji.views.R;
import ng.jiji.views.fields.checkablelist.ICheckableItemViewFactory;
import ng.jiji.views.fields.select.OnItemSelectedListener;

/**
 * Dialog listing items with the current one checked; a tapped item goes to the listener and
 * closes the dialog.
 */
public class SingleSelectDialog<Item> extends Dialog {

    private OnItemSelectedListener<Item> listener;
    private ICheckableItemViewFactory<Item> itemViewFactory;
    private CharSequence title;
    private final List<Item> values = new ArrayList<>();
    private Item selected;

    public SingleSelectDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public SingleSelectDialog<Item> withListener(OnItemSelectedListener<Item> listener) {
        this.listener = listener;
        return this;
    }

    public SingleSelectDialog<Item> withItemViewFactory(ICheckableItemViewFactory<Item> factory) {
        this.itemViewFactory = factory;
        return this;
    }

    public SingleSelectDialog<Item> withTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public SingleSelectDialog<Item> withValues(List<? extends Item> values, Item selected) {
        this.values.clear();
        if (values != null) {
            this.values.addAll(values);
        }
        this.selected = selected;
        return this;
    }

    public SingleSelectDialog<Item> withValues(Item[] values, Item selected) {
        return withValues(values == null ? null : Arrays.asList(values), selected);
    }

    @Override
    public void show() {
        setContentView(R.layout.dialog_select_list);
        TextView titleView = findViewById(R.id.title);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.button).setVisibility(View.GONE);
        LinearLayout rows = findViewById(R.id.items);
        for (Item item : values) {
            View row = itemViewFactory.createItemView(rows);
            itemViewFactory.bindItemView(row, item, item != null && item.equals(selected));
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            });
            rows.addView(row);
        }
        super.show();
    }
}
