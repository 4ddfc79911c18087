package ng.jiji.views.fields.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ng.jiji.utils.collections.Triple;
import ng.jiji.views.R;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.utils.ViewScroll;

/**
 * The groups of a multi-group field as rows (values, error, edit and remove buttons) with an
 * "add" button; the group being edited shows its field views with save and cancel buttons in
 * place of its row.
 */
public class GroupInlineInputView<T> extends SimpleInputView implements IGroupInlineFieldView<T> {

    private TextView labelView;
    private LinearLayout rows;
    private TextView addButton;
    private IInlineGroupFieldViewDelegate<T> delegate;

    public GroupInlineInputView(Context context) {
        super(context);
    }

    public GroupInlineInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_group_inline;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        labelView = findViewById(R.id.label);
        rows = findViewById(R.id.groups);
        addButton = findViewById(R.id.add);
        addButton.setOnClickListener(v -> {
            if (isEnabled() && delegate != null) {
                delegate.openAddNewGroup();
            }
        });
    }

    @Override
    public void showAddLabel(CharSequence label) {
        addButton.setText(label);
    }

    @Override
    public void setDelegate(IInlineGroupFieldViewDelegate<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void showValuesWithErrors(List<Triple<String[], CharSequence, T>> groups) {
        rows.removeAllViews();
        addButton.setVisibility(VISIBLE);
        if (groups == null) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Triple<String[], CharSequence, T> group : groups) {
            View row = inflater.inflate(R.layout.item_input_group_row, rows, false);
            ((TextView) row.findViewById(R.id.text)).setText(android.text.TextUtils.join(", ", group.left));
            TextView error = row.findViewById(R.id.error_text);
            error.setText(group.middle);
            error.setVisibility(group.middle == null ? GONE : VISIBLE);
            row.findViewById(R.id.edit).setOnClickListener(v -> {
                if (isEnabled() && delegate != null) delegate.openEditGroup(group.right);
            });
            row.findViewById(R.id.remove).setOnClickListener(v -> {
                if (isEnabled() && delegate != null) delegate.removeGroup(group.right);
            });
            rows.addView(row);
        }
    }

    @Override
    public void showGroupEditor(int index, T group, List<? extends View> fieldViews, boolean isNew) {
        View editor = LayoutInflater.from(getContext()).inflate(R.layout.item_input_group_editor, rows, false);
        LinearLayout fields = editor.findViewById(R.id.fields);
        if (fieldViews != null) {
            for (View view : fieldViews) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                fields.addView(view);
            }
        }
        editor.findViewById(R.id.save).setOnClickListener(v -> {
            if (delegate != null) delegate.saveGroup(group);
        });
        editor.findViewById(R.id.cancel).setOnClickListener(v -> {
            if (delegate != null) delegate.undoGroupEdit(group);
        });
        // The editor stands in place of the group's row; a new group's row is added at the end.
        if (index >= 0 && index < rows.getChildCount()) {
            rows.removeViewAt(index);
            rows.addView(editor, index);
        } else {
            rows.addView(editor);
        }
        addButton.setVisibility(GONE);
    }

    @Override
    public void scrollIntoView() {
        ViewScroll.scrollIntoView(this);
    }

    @Override
    public void showLabel(CharSequence label) {
        labelView.setText(label);
    }

    @Override
    public void showFieldState(ValueState state) {
    }

    @Override
    public void clearValue() {
        showValuesWithErrors(null);
    }
}
