package ng.jiji.app.views.form;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * An address input that also carries the address's map location. It reads the address from the
 * object under its field name and keeps the location it was given, under the latitude and longitude
 * names set on it, to send it back with the address. No map is drawn here (a renderer is not
 * rebuilt): setupWith leaves the location as loaded.
 */
public class FieldAddressAttr extends FieldTextAttr {

    private String latitudeAttrName;
    private String longitudeAttrName;
    private JSONObject location;

    public FieldAddressAttr(Context context) {
        super(context);
    }

    public FieldAddressAttr(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldAddressAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLatitudeAttrName(String latitudeAttrName) {
        this.latitudeAttrName = latitudeAttrName;
    }

    public void setLongitudeAttrName(String longitudeAttrName) {
        this.longitudeAttrName = longitudeAttrName;
    }

    @Override
    public void initValue(Object obj) {
        super.initValue(obj instanceof JSONObject ? JSON.optString((JSONObject) obj, attr.attrName, null) : obj);
    }

    public void initLocation(JSONObject location) {
        this.location = location;
    }

    public void setupWith(Fragment page, ScrollView scrollView) {
    }

    /**
     * Writes the latitude and longitude that are known; nothing when no location was given.
     */
    public void saveLocation(JSONObject data) {
        if (location == null) return;
        try {
            for (String name : new String[]{latitudeAttrName, longitudeAttrName}) {
                if (name != null && location.has(name)) {
                    data.put(name, location.opt(name));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
