package ng.jiji.views.fields.output;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.R;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;

/**
 * Output-only field: its label, as HTML text, and nothing to enter.
 */
public class LabelFieldView extends SimpleInputView {

    private TextView text;

    public LabelFieldView(Context context) {
        super(context);
    }

    public LabelFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_output_label;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        text = findViewById(R.id.text);
    }

    @Override
    public void showLabel(CharSequence label) {
        text.setText(label == null ? null : TextUtils.html(label.toString()));
    }

    @Override
    public void showFieldState(ValueState state) {
    }

    @Override
    public void clearValue() {
    }
}
