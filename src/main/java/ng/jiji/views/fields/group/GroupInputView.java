package ng.jiji.views.fields.group;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ng.jiji.views.R;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;

/**
 * Titled group of fields: the title, then the field views added to it.
 */
public class GroupInputView extends SimpleInputView implements IGroupFieldView {

    private TextView labelView;

    public GroupInputView(Context context) {
        super(context);
    }

    public GroupInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_group;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        labelView = findViewById(R.id.label);
    }

    @Override
    public void showLabel(CharSequence label) {
        labelView.setText(label);
        labelView.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
    }

    @Override
    public void showFieldState(ValueState state) {
    }

    @Override
    public void clearValue() {
    }
}
