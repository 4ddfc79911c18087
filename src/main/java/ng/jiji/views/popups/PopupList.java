package ng.jiji.views.popups;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.views.R;
import ng.jiji.views.fields.select.OnItemSelectedListener;

/**
 * A popup list of items under an anchor; a tapped item goes to the listener and closes the popup.
 */
public class PopupList<T> {

    /**
     * Makes the row of each item: its layout and how it is filled.
     */
    public interface IItemListAdapter<T> {
        int getItemLayout(T item, int position);

        void bind(View view, T item, int position);
    }

    public static <T> PopupList<T> withItems(Context context, List<? extends T> items) {
        return new PopupList<>(context, items);
    }

    private final Context context;
    private final List<T> items;
    private IItemListAdapter<T> adapter;
    private int splitterLayout = 0;
    private OnItemSelectedListener<T> listener;
    private boolean matchAnchorWidth = false;
    private PopupWindow popup;

    private PopupList(Context context, List<? extends T> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    public PopupList<T> customItemListAdapter(IItemListAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * A layout put between rows; 0 means none.
     */
    public PopupList<T> splitterLayout(int layout) {
        this.splitterLayout = layout;
        return this;
    }

    public PopupList<T> listener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public PopupList<T> matchAnchorWidth(boolean match) {
        this.matchAnchorWidth = match;
        return this;
    }

    public PopupList<T> show(View anchor) {
        return show(anchor, 0, 0);
    }

    public PopupList<T> show(View anchor, int dx, int dy) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            final T item = items.get(i);
            if (i > 0 && splitterLayout != 0) {
                rows.addView(inflater.inflate(splitterLayout, rows, false));
            }
            View row;
            if (adapter != null) {
                row = inflater.inflate(adapter.getItemLayout(item, i), rows, false);
                adapter.bind(row, item, i);
            } else {
                row = inflater.inflate(R.layout.item_simple_text, rows, false);
                ((TextView) row).setText(String.valueOf(item));
            }
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            });
            rows.addView(row);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        scroll.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
        popup = new PopupWindow(scroll,
                matchAnchorWidth ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor, dx, dy);
        return this;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
