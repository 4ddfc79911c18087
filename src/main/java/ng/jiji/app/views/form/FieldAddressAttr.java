package ng.jiji.app.views.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * Deprecated address field: the address text is saved under the attribute name, and its location
 * (latitude and longitude, under names the page sets) separately with saveLocation. There is no
 * map here: setupWith shows the location as text, and focus and key events of the address go to
 * the listeners set on this view.
 */
@Deprecated
public class FieldAddressAttr extends BaseFieldViewAttr {
    EditText text;
    TextView location;
    private String latitudeAttrName = "latitude";
    private String longitudeAttrName = "longitude";
    private JSONObject locationValue;

    public FieldAddressAttr(Context context) {
        super(context);
    }

    public FieldAddressAttr(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldAddressAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_address;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        text = findViewById(R.id.text);
        location = findViewById(R.id.location);
        text.setHint(attr.attrLabel != null ? attr.attrLabel : attr.attrHint);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        text.setOnKeyListener(l);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        text.setOnFocusChangeListener(l);
    }

    public void setLatitudeAttrName(String name) {
        latitudeAttrName = name;
    }

    public void setLongitudeAttrName(String name) {
        longitudeAttrName = name;
    }

    @Override
    public boolean isFilled() {
        return text.getText().toString().trim().length() > 0;
    }

    /**
     * Takes the address from an object holding it under the attribute name.
     */
    @Override
    public void initValue(Object obj) {
        String value = obj instanceof JSONObject ? JSON.optString((JSONObject) obj, attr.attrName) : null;
        text.setText(value);
        if (value == null)
            setState(State.UNCHECKED);
        else
            setOkStateIfOk();
    }

    /**
     * A location without both coordinates is dropped.
     */
    public void initLocation(JSONObject json) {
        locationValue = json != null && json.has(latitudeAttrName) && json.has(longitudeAttrName) ? json : null;
        showLocation();
    }

    public void setupWith(Object host, View scrollView) {
        showLocation();
    }

    private void showLocation() {
        if (locationValue == null) {
            location.setVisibility(GONE);
        } else {
            location.setText(locationValue.optDouble(latitudeAttrName) + ", " + locationValue.optDouble(longitudeAttrName));
            location.setVisibility(VISIBLE);
        }
    }

    @Override
    public void saveToJSON(JSONObject data) {
        try {
            if (isFilled())
                data.put(attr.attrName, text.getText().toString().trim());
            else
                data.remove(attr.attrName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveLocation(JSONObject data) {
        if (locationValue != null) {
            try {
                data.put(latitudeAttrName, locationValue.optDouble(latitudeAttrName));
                data.put(longitudeAttrName, locationValue.optDouble(longitudeAttrName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
