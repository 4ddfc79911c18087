package ng.jiji.fields.fields;

import androidx.core.util.Pair;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.fields.UnknownFieldValue;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.fields.delegates.IMultiSelectPickerListener;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.texts.Strings;
import ng.jiji.views.fields.OnValueChangedListener;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.fields.select.multiselect.IMultiSelectPickerFieldView;

/**
 * Selected options are kept as ids only. They are mapped back to values through the possible
 * values when those are loaded.
 */
public class MultiSelectField extends BaseSelectionField<IMultiSelectPickerFieldView> implements
        IValueHolder<Set<IFieldValue>>, IMultiSelectPickerListener,
        OnValueChangedListener<Set<Integer>> {

    private final Set<Integer> valueIds = new HashSet<>();
    /**
     * Initial values holding UnknownFieldValue wait here until possible values are loaded to
     * resolve them.
     */
    private Set<IFieldValue> pendingInitialValues;
    /**
     * Decides whether an empty selection shows UNKNOWN state or runs validation.
     */
    private boolean userChangedValues = false;

    MultiSelectField(IFieldParams attribute) {
        super(attribute);
    }

    @Override
    protected CharSequence getPlaceHolder() {
        String placeHolder = getAttribute().getPlaceholder();
        return placeHolder == null ? String.format("Choose %s", getAttribute().getTitle()) :
                placeHolder;
    }

    @Override
    protected void setupView(IMultiSelectPickerFieldView view) {
        super.setupView(view);
        view.setListener(this);
        view.setDelegate(this);
        view.setInlinePickModeEnabled(isInlinePickerMode());
    }

    @Override
    public void showValue() {
        final Set<Integer> currentValue = valueIds;
        // Nothing selected, nothing pending and no options loaded: draw without loading options.
        if (currentValue == null || currentValue.isEmpty()) {
            final Set<IFieldValue> pendingValue = pendingInitialValues;
            if ((pendingValue == null || pendingValue.isEmpty()) && getPossibleValues() == null) {
                withView(view -> {
                    view.showValue(null, valueIds);
                    if (!userChangedValues) {
                        view.showFieldState(ValueState.UNKNOWN);
                    } else {
                        validateValue();
                    }
                });
                return;
            }
        }
        withPossibleValues(result -> {
            if (result.isSuccess()) {
                withView(view -> {
                    view.showValue(Stream.of(result.getResult())
                            .map(fv -> new Pair<>(fv.getId(), fv.getName())).toList(), valueIds);
                    if (!valueIds.isEmpty()) {
                        view.showFieldState(ValueState.OK);
                    } else {
                        if (!userChangedValues) {
                            view.showFieldState(ValueState.UNKNOWN);
                        } else {
                            validateValue();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void clearValue() {
        valueIds.clear();
        pendingInitialValues = null;
        userChangedValues = false;
        withView(view -> {
            view.clearValue();
            view.showError(null);
            view.showFieldState(ValueState.UNKNOWN);
        });
    }

    @Override
    public void setValue(Set<IFieldValue> value) {
        valueIds.clear();
        pendingInitialValues = null;
        if (value != null && !value.isEmpty()) {
            // If options are not loaded, the whole set is deferred and valueIds stays empty.
            // Otherwise each value is resolved, and unresolved ones are dropped.
            if (Stream.of(value).anyMatch(p -> p instanceof UnknownFieldValue)) {
                if (getPossibleValues() == null || getPossibleValues().isEmpty()) {
                    pendingInitialValues = new HashSet<>(value);
                    return;
                }
                value = new HashSet<>(Stream.of(value).map(this::revealRealAttrValue)
                        .withoutNulls().toList());
            }
            valueIds.addAll(Stream.of(value).map(IFieldValue::getId).toList());
        }
    }

    private boolean isInlinePickerMode() {
        // Inline picking applies only to top-level attributes with 1 to 3 options. For example, 3
        // options are inline and 4 use the picker; options not loaded count as 0.
        if (getAttribute().getParentId() > 0) {
            return false;
        }
        final List<? extends IFieldValue> possibleValues = getPossibleValues();
        final int valuesCount = possibleValues == null ? 0 : possibleValues.size();
        return valuesCount >= 1 && valuesCount <= 3;
    }

    @Override
    public void withPossibleValues(IBaseRequestCallback<List<? extends IFieldValue>> callback) {
        super.withPossibleValues(result -> {
            if (result.isSuccess()) {
                // Pending values are merged once and then cleared. Inline mode is recomputed
                // because the option count may have changed. The callback runs on failure too.
                if (pendingInitialValues != null) {
                    pendingInitialValues = new HashSet<>(Stream.of(pendingInitialValues)
                            .map(this::revealRealAttrValue).withoutNulls().toList());
                    valueIds.addAll(Stream.of(pendingInitialValues).map(IFieldValue::getId).toList());
                    pendingInitialValues = null;
                }
                withView(view -> view.setInlinePickModeEnabled(isInlinePickerMode()));
            }
            callback.onResult(result);
        });
    }

    @Override
    public Set<IFieldValue> getValue() {
        if (valueIds.isEmpty()) {
            return new HashSet<>();
        }
        final List<? extends IFieldValue> possibleValues = getPossibleValues();
        // Without loaded options, each positive id becomes an UnknownFieldValue. With options, ids
        // not among them are left out.
        return possibleValues != null ? new HashSet<>(Stream.of(possibleValues)
                .filter(v -> valueIds.contains(v.getId())).toList()) :
                new HashSet<>(Stream.of(valueIds).filter(id -> id > 0).map(UnknownFieldValue::new)
                        .toList());
    }

    @Override
    public boolean isValueEmpty() {
        return valueIds.isEmpty();
    }

    @Override
    public String userReadableValue() {
        if (getPossibleValues() == null) {
            // Before options load, gives title and count with no space, e.g. "Color(2)".
            return getAttribute().getTitle() + "(" + valueIds.size() + ")";
        }
        return Strings.join(", ",  Stream.of(getPossibleValues()).filter(v ->
                valueIds.contains(v.getId())).map(IFieldValue::getName).collect(Collectors.toList()));
    }

    @Override
    public void onMultiSelectValuesPicked(IFieldParams sender, Set<Integer> value) {
        // Events for other attributes are ignored, matched by id.
        if (getAttribute().getId() != sender.getId()) {
            return;
        }
        showFieldError(null);
        userChangedValues = true;
        valueIds.clear();
        valueIds.addAll(value);
        showValue();
    }

    @Override
    public CharSequence findFirstValidationError() {
        if (valueIds.isEmpty()) {
            final ValidatorNew.Required requiredError =
                    findValidator(ValidatorNew.Required.class).orElse(null);
            if (requiredError != null) {
                return requiredError.getError();
            }
        }
        return null;
    }

    @Override
    public void onValueChanged(Set<Integer> value) {
        valueIds.clear();
        valueIds.addAll(value);
    }

    @Override
    public FieldType getType() {
        return FieldType.MULTI_SELECT;
    }

    @Override
    public void updatePossibleValuesSavingState() {
        // Keeps only previous ids still offered, else falls back to checked-by-default options,
        // else clears. A failed load clears everything.
        final Set<Integer> valueIdsCopy = new HashSet<>(valueIds);
        valueIds.clear();
        withPossibleValues(result -> {
            if (!result.isSuccess()) {
                clearValue();
                return;
            }
            List<Integer> valueIdsFiltered;
            if (!valueIdsCopy.isEmpty()) {
                valueIdsFiltered = Stream.of(result.getResult()).map(IFieldValue::getId)
                        .filter(valueIdsCopy::contains).toList();
            } else {
                valueIdsFiltered = Collections.emptyList();
            }
            if (valueIdsFiltered.isEmpty()) {
                valueIdsFiltered = Stream.of(result.getResult()).filter(IFieldValue::isCheckedByDefault)
                        .map(IFieldValue::getId).toList();
            }
            if (valueIdsFiltered.isEmpty()) {
                clearValue();
                return;
            }
            valueIds.addAll(valueIdsFiltered);
            showValue();
            // The change check compares counts only. For example, {1,2,3} filtered to {1,3}
            // notifies, but two old ids replaced by two defaults does not.
            if (valueIdsCopy.size() != valueIdsFiltered.size()) {
                notifyFieldValueChanged();
            }
        });
    }
}
