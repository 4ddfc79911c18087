package ng.jiji.views.fields.inputs;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import ng.jiji.views.R;
import ng.jiji.views.edittext.MaterialEditTextFocusHandled;
import ng.jiji.views.fields.EditTextInputView;

/**
 * One-line text input field: reports each edit and each focus change to its listener, and shows
 * the typed length against the length bounds.
 */
public class TextInputView extends EditTextInputView<MaterialEditTextFocusHandled> implements IInputFieldView, TextWatcher {

    protected TextView progress;
    private IUserInputListener<String> listener;
    /**
     * Set while the value is written from code, so only typing reaches the listener.
     */
    private boolean showingValue = false;

    public TextInputView(Context context) {
        super(context);
    }

    public TextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_text;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        text = findViewById(R.id.text);
        progress = findViewById(R.id.progress);
        text.setInputType(inputType());
        text.addTextChangedListener(this);
        text.setFocusListener((hasFocus, action) -> {
            if (listener != null) {
                listener.focusChanged(hasFocus, action);
            }
        });
    }

    protected int inputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    }

    @Override
    public void setListener(IUserInputListener<String> listener) {
        this.listener = listener;
    }

    @Override
    public void showValue(String value) {
        showingValue = true;
        text.setText(value);
        showingValue = false;
    }

    public String getValue() {
        return text.getText() == null ? "" : text.getText().toString();
    }

    /** The edit box the value is typed in. */
    public EditText getEditText() {
        return text;
    }

    @Override
    public void showProgress(int minLength, int maxLength, String value) {
        int length = value == null ? 0 : value.length();
        if (length < minLength) {
            progress.setText(getResources().getString(R.string.views_input_progress, length, minLength));
        } else if (maxLength < Integer.MAX_VALUE) {
            progress.setText(getResources().getString(R.string.views_input_progress, length, maxLength));
        } else {
            progress.setText(null);
        }
        progress.setVisibility(progress.length() > 0 ? VISIBLE : GONE);
        progress.setActivated(length > maxLength);
    }

    @Override
    public void clearValue() {
        showValue(null);
    }

    /**
     * Puts the cursor at the end of the text and shows the keyboard.
     */
    public void focusInput() {
        text.requestFocus();
        text.setSelection(text.length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!showingValue && listener != null) {
            listener.onValueChanged(s.toString());
        }
    }

    public View getInputView() {
        return text;
    }
}
