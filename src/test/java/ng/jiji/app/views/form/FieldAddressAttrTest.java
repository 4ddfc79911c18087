package ng.jiji.app.views.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.AttributeSet;
import android.view.View;

import ng.jiji.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FieldAddressAttrTest {

    @Test
    public void addressAndCompleteLocationAreSavedUnderTheirNames() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.fieldName, "address").build();
        FieldAddressAttr field = new FieldAddressAttr(RuntimeEnvironment.getApplication(), attrs);
        field.setLatitudeAttrName("lat");
        field.setLongitudeAttrName("lng");

        field.initValue(new JSONObject("{\"address\": \"12 Allen Avenue\"}"));
        field.initLocation(new JSONObject("{\"lat\": 6.6, \"lng\": 3.35}"));
        field.setupWith(null, null);
        assertEquals(View.VISIBLE, field.location.getVisibility());
        JSONObject company = new JSONObject();
        JSONObject location = new JSONObject();
        field.saveToJSON(company);
        field.saveLocation(location);
        assertEquals("12 Allen Avenue", company.getString("address"));
        assertEquals(6.6, location.getDouble("lat"), 0);
        assertEquals(3.35, location.getDouble("lng"), 0);

        // half a location is no location; an empty address is not saved
        field.initLocation(new JSONObject("{\"lat\": 6.6}"));
        field.text.setText("  ");
        company = new JSONObject("{\"address\": \"old\"}");
        location = new JSONObject();
        field.saveToJSON(company);
        field.saveLocation(location);
        assertFalse(company.has("address"));
        assertEquals(0, location.length());
    }
}
