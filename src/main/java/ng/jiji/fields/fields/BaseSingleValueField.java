/*
 * Stores one value of any type and validates it against every validator taken from the attribute,
 * returning the error of the first one that rejects the value. Subclasses supply the view handling
 * and decide when to set, clear and show the value.
 */
package ng.jiji.fields.fields;

import com.annimon.stream.Stream;

import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IValidator;
import ng.jiji.views.fields.IFieldView;

/**
 * Base class for any one-value field, doesn't implement any UI specific methods,
 * subclasses need to override them.
 */
abstract class BaseSingleValueField<FieldView extends IFieldView, ValueType>
        extends BaseFormField<FieldView> implements IValueHolder<ValueType> {

    private ValueType value;

    BaseSingleValueField(IFieldParams attribute) {
        super(attribute);
    }


    @Override
    public CharSequence findFirstValidationError() {
        // Validators are tried in list order, so the first failing one decides which error is
        // shown; null validators mean no error.
        return (validators != null)
                ? Stream.of(validators)
                        .filter(validator -> !validator.validate(value))
                        .map(IValidator::getError)
                        .findFirst()
                        .orElse(null)
                : null
        ;
    }

    @Override
    public void clearValue() {
        value = null;
    }

    @Override
    public void setValue(ValueType value) {
        this.value = value;
    }

    /**
     * Final, so subclasses cannot report a value other than the stored one.
     */
    @Override
    public final ValueType getValue() { return value; }

}
