package ng.jiji.app.views.form;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import ng.jiji.app.R;

import org.json.JSONObject;

/**
 * Deprecated select field for a value picked elsewhere (e.g. a region from the cached list): it
 * holds the picked item as JSON ({"id": ..., "name": ...}), shows its name and saves its id under
 * the attribute name. A click on it goes to the field's own click listener, which opens the picker.
 */
@Deprecated
public class FieldCachedSelectAttr extends BaseFieldViewAttr {
    EditText text;
    JSONObject value;

    public FieldCachedSelectAttr(Context context) {
        super(context);
    }

    public FieldCachedSelectAttr(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldCachedSelectAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_select;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        text = findViewById(R.id.text);
        text.setFocusable(false);
        text.setHint(attr.attrLabel != null ? attr.attrLabel : attr.attrHint);
        text.setOnClickListener(v -> performClick());
    }

    @Override
    public boolean isFilled() {
        return value != null && value.has("id");
    }

    @Override
    public void initValue(Object obj) {
        value = obj instanceof JSONObject ? (JSONObject) obj : null;
        text.setText(value == null ? null : value.optString("name", null));
        if (value == null)
            setState(State.UNCHECKED);
        else
            setOkStateIfOk();
    }

    @Override
    public void saveToJSON(JSONObject data) {
        try {
            if (isFilled())
                data.put(attr.attrName, value.opt("id"));
            else
                data.remove(attr.attrName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
