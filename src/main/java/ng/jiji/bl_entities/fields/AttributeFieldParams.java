package ng.jiji.bl_entities.fields;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Attribute field that adds child attributes, range end names (from/to), a multi-field flag, a
 * default value and an extendable-parent id to the base field params.
 */
public class AttributeFieldParams extends FieldParams implements IRangeAttribute {

    private List<IFieldParams> childAttributes;
    /**
     * String 'from_field_name' property
     */
    private String fromFieldName;
    /**
     * String 'to_field_name' property
     */
    private String toFieldName;
    /**
     * boolean 'multifield' property
     */
    private boolean multiField;
    /**
     * String 'default' property
     */
    public String defaultValue;
    private int extendableParentId;

    /**
     * Copy constructor. When nameFormat is given, the name and both range names go through
     * String.format; e.g. "filter[%s]" with "price_to" gives "filter[price_to]". A missing range
     * name stays null, as in load().
     */
    public AttributeFieldParams(AttributeFieldParams params, String nameFormat) {

        super(params, nameFormat);

        if (nameFormat != null) {
            fromFieldName = params.fromFieldName == null ? null : String.format(nameFormat, params.fromFieldName);
            toFieldName = params.toFieldName == null ? null : String.format(nameFormat, params.toFieldName);
        } else {
            fromFieldName = params.fromFieldName;
            toFieldName = params.toFieldName;
        }
        multiField = params.multiField;
        defaultValue = params.defaultValue;
        // Child list is shared by reference, so changes through one instance show in the copy.
        childAttributes = params.childAttributes;
        extendableParentId = params.extendableParentId;
    }

    public AttributeFieldParams(
            int id,
            int parentId,
            String name,
            String dataType,
            String title,
            String inputType,
            String placeholder,
            String unit,
            List<ValidatorNew> validationList,
            List<? extends FieldValue> valueList,
            List<String> footnoteList,
            List<IFieldParams> childAttributes
    ) {
        super(id, parentId, name, dataType, title, inputType, placeholder, unit, validationList, valueList, footnoteList);
        // May be null here (the shorter constructors pass null); getChildAttributes then returns
        // null, and toJSON writes an empty array.
        this.childAttributes = childAttributes;
        fromFieldName = null;
        toFieldName = null;
        multiField = false;
        defaultValue = null;
    }

    public AttributeFieldParams(String name, String title, String placeholder, String unit, String inputType, String dataType, ValidatorNew... validators) {
        this(
                -1, -1, name, dataType, title, inputType, placeholder,
                unit, Lists.newArrayList(validators), null, null, null
        );
    }

    public AttributeFieldParams(
            String name,
            String title,
            String placeholder,
            String inputType,
            String dataType,
            List<ValidatorNew> validationList
    ) {
        this(
                -1, -1, name, dataType, title, inputType, placeholder,
                null, validationList, null, null, null
        );
    }

    /**
     * The super constructor calls the overridden load() before this class's fields are set up.
     * These fields therefore must have no initializers, or they would overwrite the loaded values.
     * A null object skips load and leaves every field at its default.
     */
    public AttributeFieldParams(JSONObject object, String nameFormat) {
        super(object, nameFormat);
    }

    public AttributeFieldParams(JSONObject object) {
        this(object, null);
    }

    @Override
    protected void load(JSONObject object, String nameFormat) {
        super.load(object, nameFormat);
        // Always non-null after load, even when the "value" key is absent.
        childAttributes = new ArrayList<>();
        JSONArray childAttributesArray = object.optJSONArray(Params.VALUE);
        if (childAttributesArray != null) {
            // A bad element stops the loop, but children added before it are kept.
            try {
                for (int i = 0; i < childAttributesArray.length(); i++) {
                    // Children are parsed without nameFormat, so only this field's names get the
                    // format.
                    childAttributes.add(new AttributeFieldParams(childAttributesArray.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Range names use the same format as the field name. The default value below does not.
        String str = JSON.optString(object, Params.TO_FIELD_NAME);
        toFieldName = str == null ? null
                : nameFormat == null ? str
                : String.format(nameFormat, str);

        str = JSON.optString(object, Params.FROM_FIELD_NAME);
        fromFieldName = str == null ? null
                : nameFormat == null ? str
                : String.format(nameFormat, str);

        multiField = object.optBoolean(Params.MULTIFIELD, false);

        defaultValue = JSON.optString(object, Params.DEFAULT_VALUE);
        // Missing key gives 0. toJSON writes it only when > 0, so 0 and negative ids both reload
        // as 0.
        extendableParentId = object.optInt("extend_parent_id", 0);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jo = super.toJSON();
        try {
            JSONArray childAttributesArray = new JSONArray();
            if (childAttributes != null) {
                for (IFieldParams field : childAttributes) {
                    childAttributesArray.put(field.toJSON());
                }
            }
            // "value" is always written, empty when there are no children, so load() round-trips
            // to an empty list.
            jo.put(Params.VALUE, childAttributesArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Separate try so a failure while writing children does not drop the range names and
        // flags.
        try {
            jo.putOpt(Params.TO_FIELD_NAME, toFieldName);
            jo.putOpt(Params.FROM_FIELD_NAME, fromFieldName);
            jo.put(Params.MULTIFIELD, multiField);
            jo.putOpt(Params.DEFAULT_VALUE, defaultValue);
            if (extendableParentId > 0){
                jo.put("extend_parent_id", extendableParentId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * The base reload goes through the overridden load(), so the subclass fields are refreshed
     * too.
     */
    @Override
    public void setParamsFromAttribute(IFieldParams anotherParams) {
        super.setParamsFromAttribute(anotherParams);
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public List<? extends IFieldParams> getChildAttributes() {
        return childAttributes;
    }

    @Override
    public String getToFieldName() {
        return toFieldName;
    }

    @Override
    public String getFromFieldName() {
        return fromFieldName;
    }

    public boolean isMultiField() {
        return multiField;
    }

    @Override
    public IFieldParams cloneWithName(String nameFormat) {
        return new AttributeFieldParams(this, nameFormat);
    }

    public void setExtendableParentId(int id) {
        extendableParentId = id;
    }

    @Override
    public int getExtendableParentId() {
        return extendableParentId;
    }

    /**
     * JSON keys; VALUE holds the child attribute array for this class.
     */
    static class Params {

        static final String DEFAULT_VALUE = "default";
        static final String VALUE = "value";
        static final String TO_FIELD_NAME = "to_field_name";
        static final String FROM_FIELD_NAME = "from_field_name";
        static final String MULTIFIELD = "multifield";
    }
}
