package ng.jiji.views.fields;

import android.content.Context;
import android.util.AttributeSet;

import ng.jiji.views.edittext.MaterialEditText;

/**
 * Field typed into one edit box: the label, placeholder, state, error state and enabled state
 * go to that box.
 */
public abstract class EditTextInputView<E extends MaterialEditText> extends SimpleInputView {

    /** The edit box, found in initSubviews. */
    protected E text;

    public EditTextInputView(Context context) {
        super(context);
    }

    public EditTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void showLabel(CharSequence label) {
        text.setFloatingLabelText(label);
    }

    @Override
    public void showPlaceholder(CharSequence placeholder) {
        text.setPlaceholderText(placeholder);
    }

    @Override
    public void showFieldState(ValueState state) {
        text.setState(state);
    }

    @Override
    public void showError(CharSequence error) {
        super.showError(error);
        if (error != null) {
            text.setState(ValueState.INVALID);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        text.setEnabled(enabled);
    }

    /** The halves of a TextWatcher that the subclasses watching their box leave empty. */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
