package ng.jiji.fields.fields;

import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.views.fields.select.singleselect.ISelectPickerFieldView;

/**
 * A single choice whose values may be loaded when the picker first opens, and whose changes may
 * be passed on to the fields that depend on it.
 */
public class SelectField extends StaticSelectField<ISelectPickerFieldView> {

    public SelectField(IFieldParams attribute) {
        super(attribute);
    }

    /**
     * The chosen value, or null for no choice.
     */
    public IFieldValue getChosenAttrValue() {
        return isValueEmpty() ? null : getValue();
    }
}
