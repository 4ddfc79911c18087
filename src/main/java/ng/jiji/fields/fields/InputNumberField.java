/*
 * Binds a numeric input view to a Number value. Typed text is parsed with US number formatting. It
 * is stored only when it differs from the current value, then reported with a field state and a
 * change notification. Failing input shows as unknown rather than invalid until the first
 * validation, which runs on focus loss or when a stored value is displayed.
 */
package ng.jiji.fields.fields;

import java.text.NumberFormat;
import java.util.Locale;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.utils.numbers.Numbers;
import ng.jiji.views.edittext.FocusChangingAction;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.fields.inputs.IInputNumberFieldView;
import ng.jiji.views.fields.inputs.IUserInputListener;

public class InputNumberField extends BaseSingleValueField<IInputNumberFieldView, Number> {
    /**
     * Stays true until validateValue first runs; while true, failing input shows
     * ValueState.UNKNOWN instead of INVALID.
     */
    private boolean firstInteraction = true;

    public InputNumberField(final IFieldParams attribute, final Number value) {
        super(attribute);
        setValue(value);
    }

    @Override
    protected void setupView(final IInputNumberFieldView view) {
        super.setupView(view);
        view.setAllowFloatingPoint(isFloatingPointValue());
        view.setListener(new IUserInputListener<String>() {
            @Override
            public void focusChanged(final boolean gainedFocus, final FocusChangingAction action) {
                if (gainedFocus) { // when just gained focus
                    showFieldError(null); // not accept error state, while user is in the middle of typing
                } else { // when just lost focus
                    validateValue();
                }
            }

            @Override
            public void onValueChanged(final String s) {
                // Empty or unparseable text yields null, which clears the stored number.
                final Number valueNumber = parseValue(s);
                if (!Numbers.areSame(valueNumber, getValue())) {
                    setValue(valueNumber);
                    // The check runs after setValue so validators see the new number.
                    if (findFirstValidationError() != null) {
                        view.showFieldState(firstInteraction ? ValueState.UNKNOWN : ValueState.INVALID);
                    } else {
                        view.showFieldState(ValueState.OK);
                    }
                    notifyFieldValueChanged();
                }
            }
        });
    }

    /**
     * Decimal input is allowed only for the real, float and double data types.
     */
    private boolean isFloatingPointValue() {
        switch (getAttribute().getDataType()) {
            case "real":
            case "float":
            case "double":
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean validateValue() {
        firstInteraction = false;
        return super.validateValue();
    }

    /**
     * NumberFormat.parse reads the leading number with US grouping, so "1,234.5" gives 1234.5 and
     * "12kg" gives 12; null, empty or text with no leading number returns null.
     */
    private Number parseValue(final String s) {
        try {
            if (s != null && !s.isEmpty()) {
                return NumberFormat.getInstance(Locale.US).parse(s);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    @Override
    public String userReadableValue() {
        if (getValue() == null) {
            return "";
        }

        return Numbers.toString(getValue());
    }

    @Override
    public void showValue() {
        withView(view -> {
            if (getValue() == null) {
                view.clearValue();
                view.showFieldState(ValueState.UNKNOWN);
            } else {
                firstInteraction = false;
                // The view gets the Number's own string form, which may differ from
                // userReadableValue.
                view.showValue(String.valueOf(getValue()));
                // No state is set here when validation fails.
                if (validateValue()) {
                    view.showFieldState(ValueState.OK);
                }
            }
        });
    }

    @Override
    public void clearValue() {
        super.clearValue();
        withView(IFieldView::clearValue);
    }

    @Override
    public FieldType getType() {
        return FieldType.INPUT_NUMBER;
    }

}
