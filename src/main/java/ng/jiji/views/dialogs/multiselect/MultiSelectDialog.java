package ng.jiji.views.dialogs.multiselect;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.R;
import ng.jiji.views.fields.checkablelist.ICheckableItemViewFactory;
import ng.jiji.views.fields.select.OnItemSelectedListener;

/**
 * Dialog of items to check; tapping a row toggles it, the button (its title built from a
 * template with the count of checked items) hands the checked set to the listener.
 */
public class MultiSelectDialog<Item> extends Dialog {

    private OnItemSelectedListener<Set<Item>> listener;
    private ICheckableItemViewFactory<Item> itemViewFactory;
    private CharSequence title;
    private String buttonTemplate;
    private final List<Item> values = new ArrayList<>();
    private final Set<Item> checked = new LinkedHashSet<>();
    private TextView button;

    public MultiSelectDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public MultiSelectDialog<Item> withListener(OnItemSelectedListener<Set<Item>> listener) {
        this.listener = listener;
        return this;
    }

    public MultiSelectDialog<Item> withItemViewFactory(ICheckableItemViewFactory<Item> factory) {
        this.itemViewFactory = factory;
        return this;
    }

    public MultiSelectDialog<Item> withTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    /**
     * An HTML template with one %d, the number of checked items.
     */
    public MultiSelectDialog<Item> withDynamicButtonTitleTemplate(String template) {
        this.buttonTemplate = template;
        return this;
    }

    public MultiSelectDialog<Item> withValues(List<? extends Item> values, Collection<? extends Item> selected) {
        this.values.clear();
        this.checked.clear();
        if (values != null) {
            this.values.addAll(values);
        }
        if (selected != null) {
            this.checked.addAll(selected);
        }
        return this;
    }

    public Set<Item> getChecked() {
        return checked;
    }

    @Override
    public void show() {
        setContentView(R.layout.dialog_select_list);
        TextView titleView = findViewById(R.id.title);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        button = findViewById(R.id.button);
        button.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onItemSelected(new LinkedHashSet<>(checked));
            }
        });
        LinearLayout rows = findViewById(R.id.items);
        for (Item item : values) {
            View row = itemViewFactory.createItemView(rows);
            itemViewFactory.bindItemView(row, item, checked.contains(item));
            row.setOnClickListener(v -> {
                if (!checked.remove(item)) {
                    checked.add(item);
                }
                itemViewFactory.bindItemView(row, item, checked.contains(item));
                updateButton();
            });
            rows.addView(row);
        }
        updateButton();
        super.show();
    }

    private void updateButton() {
        if (buttonTemplate != null) {
            button.setText(TextUtils.html(String.format(Locale.US, buttonTemplate, checked.size())));
        } else {
            button.setText(android.R.string.ok);
        }
    }
}
