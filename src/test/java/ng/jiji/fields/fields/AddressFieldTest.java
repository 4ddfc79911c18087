package ng.jiji.fields.fields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ng.jiji.bl_entities.fields.AttributeFieldParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressFieldTest {

    @Test
    public void aRequiredAddressNeedsItsTextNotOnlyAPoint() throws Exception {
        AddressField address = new AddressField(new AttributeFieldParams(new JSONObject(
                "{\"name\": \"address\", \"title\": \"Address\", \"input_type\": \"address\","
                        + " \"validation\": [{\"type\": \"DataRequired\", \"error_message\": \"Enter the address\"}]}")), null);
        address.onLocationChanged(3.38, 6.52);
        assertEquals("Enter the address", address.findFirstValidationError());
        assertEquals("", address.userReadableValue());

        address.onAddressChanged("12 Allen Avenue, Ikeja");
        assertNull(address.findFirstValidationError());
        assertEquals("12 Allen Avenue, Ikeja", address.userReadableValue());
    }
}
