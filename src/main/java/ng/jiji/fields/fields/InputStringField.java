/*
 * Binds a text input view to a String value, with length limits taken from the attribute's Min and
 * Max validators. Each change stores the text, recomputes validity, and updates the field state
 * and optional length progress. It then notifies the registered listener and the base field.
 * Losing focus runs full validation and reports completed input with the focus action. Custom
 * validators added later are checked only once all base validators pass.
 */
package ng.jiji.fields.fields;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IValidator;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.utils.texts.Strings;
import ng.jiji.views.edittext.FocusChangingAction;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.fields.inputs.IInputFieldView;
import ng.jiji.views.fields.inputs.IUserInputListener;

public class InputStringField<T extends IInputFieldView> extends BaseSingleValueField<T, String> {
    /**
     * Cleared by the first validateValue call; until then failing text shows ValueState.UNKNOWN,
     * so the user is not marked invalid mid-typing.
     */
    private boolean firstInteraction = true;

    private final int minLength;
    private final int maxLength;
    /**
     * Created lazily by withCustomValidator; stays null when no custom validator is added.
     */
    private List<IValidator> extraValidators;
    /**
     * Only one listener is held and setInputListener replaces it; MapLocationField.setAddressField
     * installs its own here.
     */
    private IInputFieldValueChangedListener fieldStateListener;

    public InputStringField(final IFieldParams attribute) {
        this(attribute, null);
    }

    public InputStringField(final IFieldParams attribute, final String value) {
        super(attribute);

        final Optional<ValidatorNew.Min> min = findValidator(ValidatorNew.Min.class);
        if (min.isPresent()) {
            // The Min validator's bound is truncated to an int, so a bound of 10.9 gives 10.
            minLength = min.get().getCompareTo().intValue();
        } else {
            minLength = 0;
        }

        final Optional<ValidatorNew.Max> max = findValidator(ValidatorNew.Max.class);
        if (max.isPresent()) {
            maxLength = max.get().getCompareTo().intValue();
        } else {
            // No Max validator means no upper limit; progress shows only when at least one bound
            // is set.
            maxLength = Integer.MAX_VALUE;
        }

        // An empty field holds "", which the pattern validators pass.
        setValue(value == null ? "" : value);
    }

    @Override
    protected void setupView(final T view) {
        super.setupView(view);
        if (shouldShowProgress()) {
            view.showProgress(minLength, maxLength, getValue());
        }
        view.setListener(new IUserInputListener<String>() {
            @Override
            public void focusChanged(final boolean gainedFocus, final FocusChangingAction action) {
                if (gainedFocus) { // when just gained focus
                    showFieldError(null); // not accept error state, while user is in the middle of typing
                } else {
                    final boolean valid = validateValue();
                    if (fieldStateListener != null) {
                        fieldStateListener.onCompletedInput(InputStringField.this, getValue(), valid, action);
                    }
                }
            }

            @Override
            public void onValueChanged(final String s) {
                // Text that Strings.compare reports as matching the stored value changes nothing
                // and fires no notifications.
                if (Strings.compare(s, getValue(), true)) {
                    return; // skip
                }

                setValue(s);
                // Validity is computed after setValue so base and custom validators see the new
                // text.
                final boolean valid = findFirstValidationError() == null;
                if (valid) {
                    view.showFieldState(ValueState.OK);
                } else {
                    view.showFieldState(firstInteraction ? ValueState.UNKNOWN : ValueState.INVALID);
                }
                if (fieldStateListener != null) {
                    fieldStateListener.onFieldValueChanged(InputStringField.this, s, valid);
                }
                if (shouldShowProgress()) {
                    view.showProgress(minLength, maxLength, s);
                }
                // The base notification comes last, after view state, listener and progress are
                // updated.
                notifyFieldValueChanged();
            }
        });
    }

    @Override
    public boolean validateValue() {
        firstInteraction = false;
        return super.validateValue();
    }

    private boolean shouldShowProgress() {
        return minLength > 0 || maxLength < Integer.MAX_VALUE;
    }

    @Override
    public void showValue() {
        withView(view -> {
            // Empty text resets the view to unknown without clearing firstInteraction.
            if (getValue() == null || getValue().isEmpty()) {
                view.clearValue();
                view.showFieldState(ValueState.UNKNOWN);
            } else {
                firstInteraction = false;
                view.showValue(getValue());
                if (validateValue()) {
                    view.showFieldState(ValueState.OK);
                }
            }
            if (shouldShowProgress()) {
                view.showProgress(minLength, maxLength, getValue());
            }
        });
    }

    @Override
    public void clearValue() {
        super.clearValue();
        withView(view -> {
            view.clearValue();
            view.showFieldState(ValueState.UNKNOWN);
            // Progress is refreshed with null text even when no bound is set, unlike the other
            // progress calls.
            view.showProgress(minLength, maxLength, null);
        });
    }

    public void setInputListener(IInputFieldValueChangedListener listener) {
        this.fieldStateListener = listener;
    }

    @Override
    public String userReadableValue() {
        return getValue() == null ? "" : getValue();
    }

    /**
     * Returns this for chaining. Validators run in the order added, so adding A then B reports A's
     * error when both fail.
     */
    public InputStringField<T> withCustomValidator(IValidator validator) {
        if (extraValidators == null) {
            extraValidators = new ArrayList<>();
        }
        extraValidators.add(validator);
        return this;
    }

    public boolean isFirstInteraction() {
        return firstInteraction;
    }

    @Override
    public CharSequence findFirstValidationError() {
        // try the base validators first
        CharSequence error = super.findFirstValidationError();
        if (error != null) {
            return error;
        }
        // try to validate extra validators
        if (extraValidators != null) {
            // A custom validator fails when validate returns false on the current value; the first
            // failing one's error is returned.
            return Stream.of(extraValidators)
                .filterNot(validator -> validator.validate(getValue()))
                .map(IValidator::getError)
                .findFirst()
                .orElse(null);
        }
        return null;
    }

    @Override
    public FieldType getType() {
        return FieldType.INPUT_STRING;
    }

    public interface IInputFieldValueChangedListener {
        /**
         * Both callbacks default to no-ops, so a listener overrides only the event it needs.
         */
        default void onFieldValueChanged(InputStringField<?> field, String value, boolean valid) {}

        default void onCompletedInput(InputStringField<?> field, String value, boolean valid, FocusChangingAction focusAction) {}
    }

}
