package ng.jiji.views.fields.inputs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ng.jiji.views.R;

/**
 * Text input with a status line under it.
 */
public class TextInputWithStatusView extends TextInputView implements IInputStringWithStatusFieldView {

    private TextView status;

    public TextInputWithStatusView(Context context) {
        super(context);
    }

    public TextInputWithStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_text_status;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        status = findViewById(R.id.status);
    }

    @Override
    public void showStatus(CharSequence statusText) {
        status.setText(statusText);
        status.setVisibility(statusText == null || statusText.length() == 0 ? GONE : VISIBLE);
    }
}
