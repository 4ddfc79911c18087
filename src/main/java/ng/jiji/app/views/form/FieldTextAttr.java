package ng.jiji.app.views.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import ng.jiji.app.R;
import ng.jiji.views.edittext.FocusChangingAction;
import ng.jiji.views.edittext.FocusHandler;
import ng.jiji.views.edittext.MaterialEditTextFocusHandled;
import ng.jiji.views.fields.ValueState;

import org.json.JSONObject;

/**
 * Deprecated text input whose character counter and OK/error state follow the Min and Max
 * validators in attr.
 */
@Deprecated
public class FieldTextAttr extends BaseFieldViewAttr implements FocusHandler {
    MaterialEditTextFocusHandled text;
    int badColor;
    int okColor;

    int min = 0;
    int max = 0;

    private boolean validateRange = false;

    public FieldTextAttr(Context context) {
        super(context);
    }

    public FieldTextAttr(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldTextAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resets min and max to 0, then reads them from the Min and Max validators; when several of
     * one kind exist, the last one wins. A null validation list leaves the range unchanged.
     */
    void findValidationRange() {
        if(attr.validation != null) {
            min = max = 0;
            for(Validator vv : attr.validation) {
                if(vv instanceof Validator.Min) {
                    min = ((Validator.Min)vv).compareTo;
                } else if(vv instanceof Validator.Max) {
                    max = ((Validator.Max)vv).compareTo;
                }
            }
        }
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_text;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        text.setEnabled(enabled);
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);

        text = (MaterialEditTextFocusHandled)findViewById(R.id.text);
        badColor = getResources().getColor(R.color.red_button);
        okColor = getResources().getColor(R.color.green);
        if(!enabled) text.setEnabled(enabled);

        text.setFocusListener(this);

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                setOkStateIfOk();
                notifyTextCounter(s.toString());
            }
        });

        text.setPlaceholderText(attr.attrHint != null ? attr.attrHint + (attr.attrUnit != null ? ", " + attr.attrUnit : "")
                : "");
        text.setFloatingLabelText((attr.attrLabel != null ? attr.attrLabel : attr.attrHint) + (attr.attrUnit != null ? ", " + attr.attrUnit : ""));
        // Both limits at 0 means the range has not been read yet. The lookup therefore repeats
        // until some validator sets a non-zero limit.
        if(min == 0 && max == 0)
            findValidationRange();
        // With a minimum, the empty field starts with an invalid counter such as "0/10".
        if(min > 0) {
            text.showCharCounter("0/" + min, ValueState.INVALID);
            validateRange = true;
        } else {
            text.showCharCounter(null, ValueState.UNKNOWN);
        }
        text.useSimpleValidator();
    }

    @Override
    public boolean isFilled() {
        String val = text.getText() == null ? null : text.getText().toString();
        // Whitespace-only text counts as not filled.
        return val != null && !val.trim().isEmpty();
    }

    @Override
    public long validationAmount() {
        CharSequence cc = text.getText();
        // Trimmed length, so surrounding spaces never count toward Min or Max; " ab " gives 2.
        return cc == null ? 0 : cc.toString().trim().length();
    }

    @Override
    protected void setOkStateIfOk() {
        if(attr.validation != null && attr.validation.size() > 0)
            super.setOkStateIfOk();
        else {
            CharSequence cc = text.getText();
            if(cc != null && cc.length() != 0)
                super.setOkStateIfOk();
            else {
                setErrorText(null);
                setState(State.UNCHECKED);
            }
        }
    }

    public void setHint(String hint) {
        text.setPlaceholderText(hint);
    }

    public void setLabel(String label) {
        text.setFloatingLabelText(label);
    }

    /**
     * The counter uses the untrimmed length, while validators compare the trimmed
     * validationAmount. With min 5, "abc" shows "3/5" as INVALID.
     */
    void notifyTextCounter(String str) {
        if(min == 0 && max == 0)
            findValidationRange();

        if(str == null || str.isEmpty())
            text.showCharCounter("", ValueState.UNKNOWN);
        else if(str.length() < min)
            text.showCharCounter(str.length() + "/" + min, ValueState.INVALID);
        else if(max > 0 && str.length() > max)
            text.showCharCounter(str.length() + "/" + max, ValueState.INVALID);
        else
            text.showCharCounter(max > 0 ? str.length() + "/" + max : String.valueOf(str.length()), ValueState.OK);
    }

    @Override
    public void initValue(Object obj) {
        // An empty value clears the field and marks it UNCHECKED without running any validator.
        if(obj == null || obj.toString().isEmpty()) {
            text.setText(null);
            setState(State.UNCHECKED);
        } else {
            text.setText(obj.toString());
            setOkStateIfOk();
        }
    }

    @Override
    public void saveToJSON(JSONObject data) {
        String val = null;
        try {
            val = text.getText().toString().trim();
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            // A blank value removes the key, so an empty string is never stored.
            if(val == null || val.isEmpty()) {
                data.remove(attr.attrName);
            } else {
                data.put(attr.attrName, val);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void focusChanged(boolean hasFocus, FocusChangingAction action) {
        // Gaining focus clears any error message. Losing focus re-validates and applies the
        // resulting state.
        if(hasFocus) {
            setErrorText(null);
            setOkStateIfOk();
        } else {
            setState(validateField(false));
        }
    }

    @Override
    public void setState(State newState) {
        // Disabled fields keep their state. Repeating the current state is a no-op, so
        // setErrorText is not called again.
        if(!enabled) return;
        if(this.state == newState) return;

        super.setState(newState);
        switch (newState) {
            case ERROR:
                break;
            case OK:
                try {
                    setErrorText(null);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case UNCHECKED:
                try {
                    setErrorText(null);
                } catch(Exception e) {
                    e.printStackTrace();
                }
        }
    }

    public String getValue() {
        try {
            return text.getText().toString();
        } catch(Exception e) {
            return "";
        }
    }

}
