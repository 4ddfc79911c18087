package ng.jiji.app.views.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.R;

import org.json.JSONObject;

/**
 * Deprecated form field: a vertical view holding one input, the attribute it edits (name, label,
 * hint, unit and validators, read from the layout) and a validation state shown in its error text.
 */
@Deprecated
public abstract class BaseFieldViewAttr extends LinearLayout {

    /** The attribute a field edits. */
    public static class Attr {
        public String attrName;
        public String attrLabel;
        public String attrHint;
        public String attrUnit;
        public List<Validator> validation;
    }

    protected Attr attr = new Attr();
    protected State state = State.UNCHECKED;
    protected boolean enabled = true;
    private TextView errorText;

    public BaseFieldViewAttr(Context context) {
        this(context, null);
    }

    public BaseFieldViewAttr(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFieldViewAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseFieldViewAttr);
            attr.attrName = a.getString(R.styleable.BaseFieldViewAttr_fieldName);
            attr.attrLabel = a.getString(R.styleable.BaseFieldViewAttr_fieldLabel);
            attr.attrHint = a.getString(R.styleable.BaseFieldViewAttr_fieldHint);
            attr.attrUnit = a.getString(R.styleable.BaseFieldViewAttr_fieldUnit);
            if (a.getBoolean(R.styleable.BaseFieldViewAttr_fieldRequired, false)) {
                attr.validation = new ArrayList<>();
                attr.validation.add(new Validator.Required());
            }
            a.recycle();
        }
        LayoutInflater.from(context).inflate(layoutRes(), this, true);
        initSubviews(context);
    }

    protected abstract int layoutRes();

    public void initSubviews(Context context) {
        errorText = findViewById(R.id.error_text);
    }

    public abstract boolean isFilled();

    /** The amount the Min and Max validators compare (a length or a value). */
    public long validationAmount() {
        return 0;
    }

    public abstract void initValue(Object obj);

    public abstract void saveToJSON(JSONObject data);

    public void setErrorText(String error) {
        if (errorText == null)
            return;
        errorText.setText(error);
        errorText.setVisibility(error == null || error.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Runs every validator; the first error wins. */
    public State validateField(boolean visualize) {
        if (attr.validation != null) {
            for (Validator v : attr.validation) {
                if (v.validate(this, visualize) == State.ERROR)
                    return State.ERROR;
            }
        }
        return State.OK;
    }

    /** Sets OK when every validator passes, else leaves the state as it is. */
    protected void setOkStateIfOk() {
        if (validateField(true) == State.OK) {
            setErrorText(null);
            setState(State.OK);
        }
    }

    public void setState(State newState) {
        this.state = newState;
    }

    public State getState() {
        return state;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
    }
}
