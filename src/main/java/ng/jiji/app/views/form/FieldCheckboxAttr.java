package ng.jiji.app.views.form;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import ng.jiji.app.R;

import org.json.JSONObject;

/**
 * Deprecated check box field: saves true or false under its attribute name.
 */
@Deprecated
public class FieldCheckboxAttr extends BaseFieldViewAttr {
    CheckBox checkbox;

    public FieldCheckboxAttr(Context context) {
        super(context);
    }

    public FieldCheckboxAttr(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldCheckboxAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_checkbox;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        checkbox = findViewById(R.id.checkbox);
        checkbox.setText(attr.attrLabel);
    }

    @Override
    public boolean isFilled() {
        return checkbox.isChecked();
    }

    @Override
    public void initValue(Object obj) {
        checkbox.setChecked(obj instanceof Boolean ? (Boolean) obj : obj != null && Boolean.parseBoolean(obj.toString()));
    }

    @Override
    public void saveToJSON(JSONObject data) {
        try {
            data.put(attr.attrName, checkbox.isChecked());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkbox.setEnabled(enabled);
    }
}
