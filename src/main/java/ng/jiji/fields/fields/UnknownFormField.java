package ng.jiji.fields.fields;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.views.fields.IFieldView;

/**
 * A field of an input type this app does not know: it shows nothing and keeps its value as it
 * was given, so that it is sent back unchanged.
 */
public class UnknownFormField extends BaseFormField<IFieldView> implements IValueHolder<Object> {

    private Object value;

    public UnknownFormField(IFieldParams attribute) {
        super(attribute);
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public CharSequence findFirstValidationError() {
        return null;
    }

    @Override
    public void showValue() {
    }

    @Override
    public void clearValue() {
        value = null;
    }

    @Override
    public String userReadableValue() {
        return value == null ? "" : value.toString();
    }

    @Override
    public FieldType getType() {
        return FieldType.UNKNOWN;
    }
}
