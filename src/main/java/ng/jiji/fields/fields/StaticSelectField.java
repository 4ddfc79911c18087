package ng.jiji.fields.fields;

import androidx.annotation.NonNull;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.fields.delegates.ISelectPickerListener;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.fields.select.singleselect.ISelectPickerFieldView;

/**
 * A single choice picked in a dialog from the attribute's values. Ids of 0 or less are no choice.
 */
public class StaticSelectField<T extends ISelectPickerFieldView> extends BaseSingleSelectionField<T>
        implements ISelectPickerListener {

    public StaticSelectField(IFieldParams attribute) {
        super(attribute);
    }

    @Override
    protected CharSequence getPlaceHolder() {
        String placeHolder = getAttribute().getPlaceholder();
        return placeHolder == null ? String.format("Choose %s", getAttribute().getTitle()) : placeHolder;
    }

    @Override
    protected void setupView(@NonNull T view) {
        super.setupView(view);
        view.setDelegate(this);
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

    /**
     * The user's pick: shown, and the listeners told.
     */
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
