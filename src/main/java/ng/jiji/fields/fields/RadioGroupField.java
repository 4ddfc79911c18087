package ng.jiji.fields.fields;

import ng.jiji.bl_entities.fields.IFieldParams;

/**
 * Radio buttons whose values may be loaded for the attribute, and whose changes are passed on to
 * the fields that depend on it.
 */
public class RadioGroupField extends BaseRadioGroupField {

    public RadioGroupField(IFieldParams attribute) {
        super(attribute);
    }

    @Override
    protected void setValueId(int attributeValueId) {
        super.setValueId(attributeValueId);
        notifyValueChanged();
    }
}
