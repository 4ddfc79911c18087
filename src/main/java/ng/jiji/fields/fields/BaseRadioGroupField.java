package ng.jiji.fields.fields;

import androidx.core.util.Pair;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.List;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.views.fields.select.radio.IRadioFieldView;

/**
 * A single-choice field drawn as radio buttons from id and name pairs. Ids of 0 or below mean
 * nothing is chosen.
 */
public class BaseRadioGroupField extends BaseSingleSelectionField<IRadioFieldView> {

    public BaseRadioGroupField(IFieldParams attribute) {
        super(attribute);
    }

    @Override
    protected void setupView(IRadioFieldView view) {
        super.setupView(view);

        view.setListener(this::onRadioFieldValueChanged);
    }

    @Override
    public void showValue() {
        withPossibleValues(response -> {
            // On a failed load the view is left as it was.
            if (response.isSuccess()) {
                List<? extends IFieldValue> values = response.getResult();
                final List<Pair<Integer, String>> pairs = Stream.of(values)
                        .map(val -> new Pair<>(val.getId(), val.getName()))
                        .collect(Collectors.toList());

                // Preselect the first value when nothing is selected.
                if (getValueId() <= 0 && !values.isEmpty()) {
                    setValue(values.get(0));
                }

                // Runs after the preselect, so the view shows the first value as checked.
                withView(view -> view.showAllValues(pairs, getValueId()));
            }
        });
    }

    @Override
    public void clearValue() {
        // The redraw preselects the first value again when values are loaded. Clearing a loaded
        // group therefore ends with the first value chosen, and the listener is told so.
        setValue(null);
        showValue();
        notifyValueChanged();
    }

    @Override
    public String userReadableValue() {
        String attName = getValueId() > 0 && getPossibleValues() != null
                ? findAttrValueTitle(getValueId())
                : null;
        return attName == null ? "" : attName;
    }

    private void onRadioFieldValueChanged(int radioItemId) {
        showFieldError(null);

        // setValueId does not notify the listener on its own.
        if (getValueId() != radioItemId) setValueId(radioItemId);
    }

    @Override
    public FieldType getType() {
        return FieldType.RADIO;
    }
}
