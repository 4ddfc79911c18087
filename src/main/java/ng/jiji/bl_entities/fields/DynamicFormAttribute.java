package ng.jiji.bl_entities.fields;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * An attribute of a form that the server builds (e.g. delivery): a map location attribute may name
 * the text field ("address_field") that holds its address.
 */
public class DynamicFormAttribute extends AttributeFieldParams {

    private final String addressFieldName;

    public DynamicFormAttribute(JSONObject object) {
        super(object);
        addressFieldName = JSON.optString(object, "address_field");
    }

    public String getAddressFieldName() {
        return addressFieldName;
    }
}
