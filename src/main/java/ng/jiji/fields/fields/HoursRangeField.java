/*
 * An hours-and-minutes range field, for example opening hours. The view calls openMinValuePicker
 * or openMaxValuePicker. These ask the view for a time picker prefilled with the current side, or
 * with 9:00 for start and 18:00 for end when that side's parts are -1. The picker callback
 * replaces start or end with a new HoursMinutes and redraws. The field only reports an error when
 * either side is undefined and a Required validator is present.
 */
package ng.jiji.fields.fields;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.annimon.stream.Optional;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.HoursMinutes;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.ranges.IFieldRangePickerDelegate;
import ng.jiji.views.fields.ranges.IHoursRangeFieldView;

public class HoursRangeField
    extends BaseFormField<IHoursRangeFieldView>
    implements IValueHolder<Pair<HoursMinutes, HoursMinutes>>,
        IFieldRangePickerDelegate {

    /**
     * 12-hour clock with an AM/PM marker, formatted in the US locale.
     */
    private final static DateFormat USER_DATE_FORMAT = new SimpleDateFormat("hh:mm aa", Locale.US);

    private HoursMinutes start;
    private HoursMinutes end;

    public HoursRangeField(IFieldParams attribute) {
        super(attribute);

        this.start = new HoursMinutes();
        this.end = new HoursMinutes();
    }

    @Override
    protected void setupView(@NonNull IHoursRangeFieldView fieldView) {
        super.setupView(fieldView);
        fieldView.setDelegate(this);
    }

    @Override
    public CharSequence findFirstValidationError() {
        if (start.isUndefined() || end.isUndefined()) {
            final Optional<ValidatorNew.Required> checker = findValidator(ValidatorNew.Required.class);
            if (checker.isPresent()) {
                return checker.get().getError();
            }
        }
        return null;
    }

    @Override
    public void showValue() {
        withView(v -> v.showValue(start.hours, start.minutes, end.hours, end.minutes));
    }

    @Override
    public Pair<HoursMinutes, HoursMinutes> getValue() {
        // The pair holds the current objects, but pickers replace them rather than mutate them, so
        // a pair returned earlier keeps the old times.
        return new Pair<>(start, end);
    }

    @Override
    public void setValue(Pair<HoursMinutes, HoursMinutes> value) {
        // The pair must be non-null; the view is not redrawn here.
        this.start = value.first;
        this.end = value.second;
    }

    @Override
    public void clearValue() {
        start = new HoursMinutes();
        end = new HoursMinutes();
        // Fresh undefined objects replace both sides before the view is cleared.
        withView(IFieldView::clearValue);
    }

    @Override
    public String userReadableValue() {
        final String minVal;
        // An undefined side shows as empty text, so a start of 9:30 with no end gives "09:30 AM -
        // ". Both undefined give an empty string.
        if (start.isUndefined()) minVal = "";
        else {
            final Calendar today = new GregorianCalendar();
            // Only the hour and minute are set on today's calendar; the date part does not reach
            // the format.
            today.set(Calendar.HOUR_OF_DAY, start.hours);
            today.set(Calendar.MINUTE, start.minutes);
            minVal = USER_DATE_FORMAT.format(today.getTime());
        }

        final String maxVal;
        if (end.isUndefined()) maxVal = "";
        else {
            final Calendar today = new GregorianCalendar();
            today.set(Calendar.HOUR_OF_DAY, end.hours);
            today.set(Calendar.MINUTE, end.minutes);
            maxVal = USER_DATE_FORMAT.format(today.getTime());
        }

        if (minVal.isEmpty() && maxVal.isEmpty()) return "";

        return String.format(Locale.US, "%s - %s", minVal, maxVal);
    }

    @Override
    public void openMinValuePicker() {
        showFieldError(null);
        // A -1 part falls back separately, so an unset start opens the picker at 9:00.
        final int startHours = start.hours != -1 ? start.hours : 9;
        final int startMin = start.minutes != -1 ? start.minutes : 0;
        withView(v -> v.openHoursPicker(startHours, startMin, (hours, minutes) -> {
            // A new object replaces start; any pair returned by getValue earlier is left
            // unchanged.
            this.start = new HoursMinutes(hours, minutes);
            showValue();
        }));
    }

    @Override
    public void openMaxValuePicker() {
        showFieldError(null);
        // An unset end opens the picker at 18:00.
        final int endHours = end.hours != -1 ? end.hours : 18;
        final int endMin = end.minutes != -1 ? end.minutes : 0;
        withView(v -> v.openHoursPicker(endHours, endMin, (hours, minutes) -> {
            this.end = new HoursMinutes(hours, minutes);
            showValue();
        }));
    }

    public FieldType getType() {
        return FieldType.HOURS_RANGE;
    }
}
