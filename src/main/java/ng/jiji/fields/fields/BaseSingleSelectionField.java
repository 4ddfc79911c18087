/*
 * Keeps one selected IFieldValue for a field whose choices come from a list, supplied up front or
 * loaded later. A value known only by id is held as UnknownFieldValue until possible values
 * arrive, when setValue or setPossibleValues swaps it for the matching entry via
 * revealRealAttrValue. updatePossibleValuesSavingState reloads the choices, keeps the current
 * selection if it is still offered, otherwise picks the first value checked by default, and
 * notifyValueChanged sends a null error to the views and tells the parent listener.
 */
package ng.jiji.fields.fields;

import com.annimon.stream.Stream;

import java.util.List;

import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.fields.UnknownFieldValue;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.fields.delegates.IParentFieldValueChangedListener;
import ng.jiji.fields.delegates.IParentFormField;
import ng.jiji.views.fields.select.ILoadableFieldView;

public abstract class BaseSingleSelectionField<T extends ILoadableFieldView>
        extends BaseSelectionField<T> implements IParentFormField, IValueHolder<IFieldValue> {

    /**
     * Separate from BaseFormField's listener; this one receives the attribute and the new value so
     * dependent fields can react.
     */
    private IParentFieldValueChangedListener valueChangedListener;


    protected IFieldValue value = null;

    BaseSingleSelectionField(IFieldParams attribute) {
        super(attribute);
    }

    public int getValueId() {
        // -1 stands for no selection; isValueEmpty treats any id of 0 or less as empty.
        return value == null ? -1 : value.getId();
    }

    @Override
    public IFieldValue getValue() { return value; }

    @Override
    public final void setValue(IFieldValue value) {
        // A placeholder value is resolved only once a list of possible values exists; otherwise it
        // is kept for setPossibleValues to resolve.
        if (value instanceof UnknownFieldValue) {
            if (getPossibleValues() != null) {
                this.value = revealRealAttrValue(value);
            } else {
                this.value = value;
            }
        } else {
            this.value = value;
        }
    }

    @Override
    public void setPossibleValues(List<? extends IFieldValue> values) {
        super.setPossibleValues(values);

        if (values != null && value instanceof UnknownFieldValue) {
            value = revealRealAttrValue(value);
            // No matching entry means the selection is cleared rather than left as an unresolved
            // id.
            if (value == null) clearValue();
        }
    }


    protected void setValueId(int attributeValueId) {
        // For example setValueId(0) or setValueId(-3) clears the value, while setValueId(7) before
        // any list is known stores UnknownFieldValue(7).
        if (attributeValueId > 0) {
            if (getPossibleValues() != null) {
                setValue(findAttrValue(attributeValueId));
            } else {
                setValue(new UnknownFieldValue(attributeValueId));
            }
        } else {
            setValue(null);
        }
    }

    @Override
    public void setOnValueChangedListener(IParentFieldValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    /**
     * Notify the listener about a value change.
     */
    public void notifyValueChanged() {
        // Sends a null error to every attached view before the parent is told.
        showFieldError(null);
        if (valueChangedListener != null)
            valueChangedListener.onParentFieldValueChanged(getAttribute(), value);
    }

    @Override
    public CharSequence findFirstValidationError() {
        // Only a Required validator matters: an empty selection returns its error, a non-empty one
        // passes whatever other validators exist.
        if (value == null || value.getId() <= 0) {
            return findValidator(ValidatorNew.Required.class).map(ValidatorNew::getError)
                    .orElse(null);
        } else {
            return null;
        }
    }

    @Override
    public boolean isValueEmpty() { return value == null || value.getId() <= 0; }

    @Override
    public void updatePossibleValuesSavingState() {
        withPossibleValues(response -> {
            // A failed load drops the selection.
            if (!response.isSuccess()) {
                clearValue();
            } else {
                IFieldValue valueSelected = getValue();

                if (valueSelected != null) {
                    // Matched with isEqual rather than by reference, so the old selection finds
                    // its counterpart in the freshly loaded list.
                    IFieldValue defaultValue = Stream.of(response.getResult())
                            .filter(valueSelected::isEqual)
                            .findFirst()
                            .orElse(null);
                    if (defaultValue != null) {
                        // The selection is unchanged, so it is redisplayed without notifying the
                        // listener.
                        setValue(defaultValue);
                        showValue();
                        return;
                    }
                }
                // Value not defined, find default checked
                Stream.of(response.getResult())
                        .filter(IFieldValue::isCheckedByDefault)
                        .findFirst()
                        .executeIfAbsent(this::clearValue)
                        .executeIfPresent(defaultValue -> {
                            setValue(defaultValue);
                            showValue();
                            notifyValueChanged();
                        });
            }
        });
    }

}
