/*
 * A date-time field that reads as the current time until a concrete time is picked or parsed.
 * While isNow is set, getValue and userReadableValue format a fresh Date on every call, so the
 * result moves with the clock. A pick from the view or a parsable string clears isNow and pins the
 * value. The field never reports a validation error.
 */
package ng.jiji.fields.fields;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.utils.dates.DateFormatter;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.fields.time.IDayTimeFieldView;

public class DayTimeField extends BaseFormField<IDayTimeFieldView> implements IValueHolder<String> {

    /**
     * While true, the stored value is ignored when reading.
     */
    private boolean isNow = true;
    private Date value = new Date();
    private final DateFormat dateFormat;

    public DayTimeField(IFieldParams attribute, String referenceFormat) {
        super(attribute);

        final DateFormatter formatter = new DateFormatter(referenceFormat);
        // The same format parses setValue input and formats getValue output, so a value read out
        // can be written back.
        dateFormat = formatter.getLocalDateFormat("yyyy-MM-dd HH:mmX");
    }

    @Override
    protected void setupView(@NonNull IDayTimeFieldView fieldView) {
        super.setupView(fieldView);
        fieldView.setListener(d -> {
            value = d;
            isNow = false;
            showValue();
        });
    }

    @Override
    public CharSequence findFirstValidationError() {
        return null;
    }

    @Override
    public void showValue() {
        withView(v -> {
            // The view is always shown as OK with its error cleared, since this field has no
            // failing state.
            v.showValue(value, isNow);
            v.showError(null);
            v.showFieldState(ValueState.OK);
        });
    }

    @Override
    public void clearValue() {
        value = new Date();
        isNow = true;
        showValue();
    }

    @Override
    public String userReadableValue() {
        final Date published = isNow ? new Date() : value;
        // Display uses the platform's default date-time style, not the format used by getValue.
        return SimpleDateFormat.getDateTimeInstance().format(published);
    }

    public FieldType getType() {
        return FieldType.INPUT_STRING;
    }

    @Override
    public void setValue(String value) {
        // Null or empty input leaves the field as it was, and so does a parse failure; a field
        // still at "now" stays at "now".
        if(value != null && !value.isEmpty()) {
            try {
                this.value = dateFormat.parse(value);
                isNow = false;
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        }
    }

    @Override
    public String getValue() {
        return dateFormat.format( isNow ? new Date() : this.value );
    }
}
