package ng.jiji.fields.fields;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.List;

import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.fields.delegates.IAttributeValuesProvider;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.utils.interfaces.BaseResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.select.ILoadableFieldView;

/**
 * A field that picks from a list of possible values. The list is either given up front or loaded
 * once through the values provider.
 */
public abstract class BaseSelectionField<T extends ILoadableFieldView> extends BaseFormField<T> implements IFieldViewPickerDelegate {

    private IAttributeValuesProvider valuesProvider;
    private IFormFieldPickerDelegate pickerDelegate;

    private List<? extends IFieldValue> possibleValues;

    BaseSelectionField(IFieldParams attribute) {
        super(attribute);
    }


    public void setPickerDelegate(IFormFieldPickerDelegate pickerDelegate) {
        this.pickerDelegate = pickerDelegate;
    }


    public void setValuesProvider(IAttributeValuesProvider valuesProvider) {
        this.valuesProvider = valuesProvider;
    }


    public void setPossibleValues(List<? extends IFieldValue> values) {
        possibleValues = values;
    }


    @Override
    public void openPicker() {
        if (pickerDelegate != null)
            pickerDelegate.openFieldValuePicker(this);
    }

    public void withPossibleValues(IBaseRequestCallback<List<? extends IFieldValue>> callback) {
        // A null list means "not loaded yet". An empty list counts as loaded and is passed
        // straight to the callback.
        if (possibleValues == null) {

            withView(view -> view.showLoadingState(true));

            // With neither a list nor a provider, the loading state stays on and the callback is
            // never called.
            if (valuesProvider != null) {
                valuesProvider.getFieldValues(getAttribute(), response -> {
                    withView(view -> view.showLoadingState(false));
                    if (response.isSuccess()) {
                        // A failed load keeps the list null, so the next call asks the provider
                        // again. The callback still receives the failed response.
                        setPossibleValues(response.getResult());
                    }

                    callback.onResult(response);
                });
            }
        } else {
            callback.onResult(new BaseResponse<>(possibleValues, Status.S_OK));
        }
    }

    public List<? extends IFieldValue> getPossibleValues() { return possibleValues; }


    String findAttrValueTitle(int attributeValueId) {
        // Ids of 0 or below never match a value, and nothing matches before the values load.
        if (attributeValueId <= 0 || possibleValues == null) return null;

        Optional<? extends IFieldValue> foundValue = Stream.of(possibleValues)
                .filter(value -> attributeValueId == value.getId())
                .findFirst();

        return foundValue.isPresent() ? foundValue.get().getName() : null;
    }

    IFieldValue revealRealAttrValue(IFieldValue value) {
        if (value.getId() > 0) {
            return findAttrValue(value.getId());
        } else {
            // Values without a positive id are matched by name. With duplicate names the first one
            // wins.
            return Stream.of(getPossibleValues())
                    .filter(val -> val.getName().equals(value.getName()))
                    .findFirst()
                    .orElse(null);
        }
    }

    IFieldValue findAttrValue(int attributeValueId) {
        if (attributeValueId <= 0 || possibleValues == null) return null;

        return Stream.of(possibleValues)
                .filter(value -> attributeValueId == value.getId())
                .findFirst()
                .orElse(null);
    }

    public boolean isRequired() {
        return findValidator(ValidatorNew.Required.class).isPresent();
    }

    public void updatePossibleValuesSavingState() {
        // The value is cleared before reloading. BaseSingleSelectionField overrides this to keep
        // the choice when it still exists.
        clearValue();
        withPossibleValues(response -> {
            showValue();
        });
    }

    public abstract boolean isValueEmpty();
}
