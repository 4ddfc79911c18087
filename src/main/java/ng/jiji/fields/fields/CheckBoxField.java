/*
 * A boolean form field bound to a checkbox view. Clicks on the view call setValue directly, so
 * changes from the UI and from code both pass through the one override. That override turns null
 * into the default and calls the listener only when the value actually flips. The field never
 * reports a validation error, and its readable value is the title when checked.
 */
package ng.jiji.fields.fields;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.checkboxes.ICheckboxFieldView;

public class CheckBoxField extends BaseSingleValueField<ICheckboxFieldView, Boolean> {

    /**
     * Used in place of null input and as the target of clearValue.
     */
    private boolean defaultValue = false;
    private ICheckBoxFieldListener listener;

    public CheckBoxField(IFieldParams attribute, ICheckBoxFieldListener listener) {
        super(attribute);
        this.listener = listener;
        // The listener is already set, but the earlier value reads as false, so this first false
        // does not call it.
        setValue(false);
    }

    public CheckBoxField(IFieldParams attribute, boolean needFullInvoice) {
        super(attribute);
        // No listener is set yet, so this initial value cannot call one.
        setValue(needFullInvoice);
    }

    @Override
    protected CharSequence getLabel() {
        String label = getAttribute().getPlaceholder();
        // The placeholder, when present, is used as the label, with the title as fallback.
        return label == null ? getAttribute().getTitle() : label;
    }

    @Override
    protected void setupView(@NonNull ICheckboxFieldView fieldView) {
        super.setupView(fieldView);
        // Routes checkbox clicks through setValue, so the change callback fires for user input as
        // well.
        fieldView.setListener(this::setValue);
    }

    public void setListener(ICheckBoxFieldListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    protected CharSequence getPlaceHolder() {
        // No placeholder; getLabel supplies the visible text.
        return null;
    }

    @Override
    public String userReadableValue() {
        // Checked gives the field title, unchecked an empty string.
        return getValue() ? getAttribute().getTitle() : "";
    }

    @Override
    public CharSequence findFirstValidationError() {
        // always valid
        return null;
    }

    @Override
    public void showValue() {
        withView(v -> v.showValue(getValue()));
    }

    public void updateValue(boolean newValue) {
        setValue(newValue);
        // Does not redraw the view; only the stored value and the error change.
        showFieldError(null);
    }

    @Override
    public void clearValue() {
        // Resets to defaultValue, not necessarily false, and may call the listener if that flips
        // the value.
        setValue(defaultValue);
        withView(IFieldView::clearValue);
    }

    @Override
    public void setValue(Boolean newValue) {
        if(newValue == null) {
            newValue = defaultValue;
        }
        // An unset value counts as false, so the first false assignment is not seen as a change.
        boolean wasValue = getValue() == null ? false : getValue();
        super.setValue(newValue);

        // callback on change
        if(listener != null && newValue != wasValue)
            listener.onCheckboxCheckedChanged(this, newValue);
    }

    /**
     * Affects only later null input and clearValue; the current value is kept.
     */
    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public FieldType getType() {
        return FieldType.CHECKBOX;
    }

    public interface ICheckBoxFieldListener {
        void onCheckboxCheckedChanged(CheckBoxField field, boolean newValue);
    }
}
