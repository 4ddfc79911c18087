package ng.jiji.fields.fields;

import androidx.annotation.NonNull;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.fields.delegates.ISelectPickerListener;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.fields.select.singleselect.ISelectPickerFieldView;

/**
 * A single choice among values numbered from 0: id 0 is a choice like any other, and only a
 * missing value (or a negative id) is no choice.
 */
public class ZeroBasedStaticSelectField extends BaseSingleSelectionField<ISelectPickerFieldView>
        implements ISelectPickerListener {

    public ZeroBasedStaticSelectField(IFieldParams attribute) {
        super(attribute);
    }

    @Override
    protected void setupView(@NonNull ISelectPickerFieldView view) {
        super.setupView(view);
        view.setDelegate(this);
    }

    @Override
    public boolean isValueEmpty() {
        return value == null || value.getId() < 0;
    }

    @Override
    public CharSequence findFirstValidationError() {
        return isValueEmpty()
                ? findValidator(ValidatorNew.Required.class).map(ValidatorNew::getError).orElse(null)
                : null;
    }

    @Override
    public void showValue() {
        withView(view -> {
            if (isValueEmpty()) {
                view.clearValue();
                view.showFieldState(ValueState.UNKNOWN);
            } else {
                view.showValue(value.getName());
                view.showFieldState(ValueState.OK);
            }
        });
    }

    @Override
    public void clearValue() {
        setValue(null);
        showValue();
    }

    @Override
    public String userReadableValue() {
        return isValueEmpty() || value.getName() == null ? "" : value.getName();
    }

    @Override
    public void onSelectValuePicked(int fieldIndex, IFieldValue newValue) {
        setValue(newValue);
        showValue();
        notifyValueChanged();
    }

    @Override
    public FieldType getType() {
        return FieldType.SELECT;
    }
}
