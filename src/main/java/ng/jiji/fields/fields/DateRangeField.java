/*
 * A month/year range field with start and end values. The view calls openPicker with the side to
 * edit; the field records it in pickFrom and hands itself to the picker delegate. The picked date
 * returns through onDateSet, which writes it to start or end. "Till now" overwrites end with -2 in
 * both parts after saving the previous end in tempEnd, so unchecking can restore it.
 * getPickerInitialValues treats -1 and -2 as no concrete date and falls back to the current year
 * or month.
 */
package ng.jiji.fields.fields;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.annimon.stream.Optional;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.MonthYear;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.views.dialogs.monthyear.OnDateSetListener;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.ranges.IDateRangeFieldView;
import ng.jiji.views.fields.ranges.IRangeViewDelegate;

public class DateRangeField
    extends BaseFormField<IDateRangeFieldView>
    implements IValueHolder<Pair<MonthYear, MonthYear>>,
        IRangeViewDelegate,
        OnDateSetListener
{

    private IFormFieldPickerDelegate delegate;
    private MonthYear start;
    private MonthYear end;
    /**
     * Set by openPicker and read by onDateSet to decide which side receives the picked date.
     */
    private boolean pickFrom;
    /**
     * Copy of the last concrete end, restored when "till now" is unchecked.
     */
    private MonthYear tempEnd;

    DateRangeField(IFieldParams attribute, IFormFieldPickerDelegate delegate) {
        super(attribute);
        this.delegate = delegate;
        this.start = new MonthYear();
        this.end = new MonthYear();
        // Seeds tempEnd so restoreEndDate has something to copy even before any date is picked.
        saveEndDate();
    }

    @Override
    protected void setupView(@NonNull IDateRangeFieldView fieldView) {
        super.setupView(fieldView);
        fieldView.setDelegate(this);
    }

    @Override
    public CharSequence findFirstValidationError() {
        // Only the Required validator is consulted when either side is undefined.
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
        withView(v -> v.showValue(start.getYear(), start.getMonth(), end.getYear(), end.getMonth()));
    }

    @Override
    public Pair<MonthYear, MonthYear> getValue() {
        // The pair holds the live objects, and onDateSet mutates them in place, so a pair returned
        // earlier sees later picks.
        return new Pair<>(start, end);
    }

    @Override
    public void setValue(Pair<MonthYear, MonthYear> value) {
        // The pair must be non-null. tempEnd is not updated here, so unchecking "till now"
        // afterwards restores the previously saved end.
        this.start = value.first;
        this.end = value.second;
    }

    @Override
    public void clearValue() {
        start = new MonthYear();
        end = new MonthYear();
        // Re-saves after end is replaced, so tempEnd does not point back to the old range.
        saveEndDate();
        withView(IFieldView::clearValue);
    }

    @Override
    public String userReadableValue() {
        // Locale.US fixes the separator formatting; each side's text comes from
        // MonthYear.toString.
        return String.format(Locale.US, "%s - %s",
                start.toString(),
                end.toString()
        );
    }

    @Override
    public void openPicker(boolean isFrom) {
        // The side to edit is remembered before the picker opens; without a delegate nothing
        // opens, but the side is still recorded.
        this.pickFrom = isFrom;
        showFieldError(null);
        if (delegate != null) {
            delegate.openFieldValuePicker(this);
        }
    }

    @Override
    public void tillNowChecked(boolean checked) {
        if (checked) {
            saveEndDate();
            // Saved first, so a later uncheck puts the concrete end back.
            end.year = -2;
            end.month = -2;
        } else
            restoreEndDate();
    }

    @Override
    public void onDateSet(int year, int month) {
        if (pickFrom) {
            start.year = year;
            start.month = month;
        } else {
            end.year = year;
            end.month = month;
            // A picked end is saved at once, so toggling "till now" on and off returns to it.
            saveEndDate();
        }
        showValue();
    }

    public boolean isPickFrom() {
        return pickFrom;
    }

    public Pair<Integer, Integer> getPickerInitialValues(boolean isStart) {
        int year, month;
        if(isStart) {
            // Year and month fall back to end separately: with start unset and end at year Y,
            // month M, the start picker opens at Y, M.
            year = (start.getYear() == -1 ? end : start).getYear();
            month = (start.getMonth() == -1 ? end : start).getMonth();
        } else {
            year = end.getYear();
            month = end.getMonth();
        }
        // If a part is still -1 or -2 after the fallback, the current calendar year or month is
        // used instead.
        if(year == -1 || year == -2) {
            year = GregorianCalendar.getInstance().get(Calendar.YEAR);
        }
        if(month == -1 || month == -2) {
            month = GregorianCalendar.getInstance().get(Calendar.MONTH);
        }
        return new Pair<>(year, month);
    }

    private void saveEndDate() {
        tempEnd = new MonthYear(end.getMonth(), end.getYear());
    }
    private void restoreEndDate() {
        end.year = tempEnd.getYear();
        end.month = tempEnd.getMonth();
    }

    public FieldType getType() {
        return FieldType.DATE_RANGE;
    }
}
