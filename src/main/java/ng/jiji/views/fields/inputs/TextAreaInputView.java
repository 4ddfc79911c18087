package ng.jiji.views.fields.inputs;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Multi-line text input; Enter makes a new line instead of finishing the input.
 */
public class TextAreaInputView extends TextInputView {

    public TextAreaInputView(Context context) {
        super(context);
    }

    public TextAreaInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        text.setSingleLine(false);
        text.setMinLines(3);
        text.setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_NONE);
    }

    @Override
    protected int inputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    }
}
