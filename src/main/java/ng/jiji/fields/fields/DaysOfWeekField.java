/*
 * Seven on/off flags, one per weekday, where index 0 is Monday and index 6 is Sunday, following
 * the label table in userReadableValue. The view reports each toggle through dayOfWeekChosen,
 * which updates the array without redrawing. getValue hands out the same array the field uses, so
 * writes to it change the field.
 */
package ng.jiji.fields.fields;

import androidx.annotation.NonNull;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.views.fields.weekdays.IDaysOfWeekFieldView;
import ng.jiji.views.fields.weekdays.IDaysOfWeekListener;

public class DaysOfWeekField extends BaseFormField<IDaysOfWeekFieldView>
    implements IValueHolder<boolean[]>, IDaysOfWeekListener {

    /**
     * The length stays 7; setValue copies into this array and never replaces it.
     */
    private final boolean[] days = new boolean[] { false, false, false, false, false, false, false };

    public DaysOfWeekField(IFieldParams attribute) {
        super(attribute);
    }

    @Override
    protected void setupView(@NonNull IDaysOfWeekFieldView fieldView) {
        super.setupView(fieldView);
        fieldView.setListener(this);
    }

    @Override
    public void clearValue() {
        for(int i=days.length-1; i >= 0; i--) {
            days[i] = false;
        }
        showValue();
    }

    @Override
    public String userReadableValue() {
        final String[] weekdays = { "Mon", "Tue", "Wed", "Th", "Fri", "Sat", "Sun" };
        boolean allDays = true, noDays = true;
        final StringBuilder daysText = new StringBuilder();
        for(int i=0; i < days.length; i++) {
            if(days[i]) {
                if(daysText.length() > 0) {
                    daysText.append(", ");
                }
                daysText.append( weekdays[i] );
                noDays = false;
            } else {
                allDays = false;
            }
        }
        // All seven set gives "Every day", none gives "None", and indexes 0 and 4 give "Mon, Fri".
        return allDays ? "Every day" : (noDays ? "None" : daysText.toString());
    }

    @Override
    public CharSequence findFirstValidationError() {
        return null;
    }

    @Override
    public void showValue() {
        withView(v -> v.showValue(days));
    }

    @Override
    public void dayOfWeekChosen(int day, boolean checked) {
        // day must be 0 to 6, or the array access throws; the view is not redrawn here.
        days[day] = checked;
    }

    @Override
    public boolean[] getValue() {
        return days;
    }

    @Override
    public void setValue(boolean[] value) {
        // Only the overlapping prefix is copied: a 3-element input sets Monday to Wednesday and
        // leaves the other days unchanged, and extra elements are ignored.
        for(int i=Math.min(value.length, days.length)-1; i >= 0; i--) {
            days[i] = value[i];
        }
    }

    public FieldType getType() {
        return FieldType.DAYS_OF_WEEK;
    }
}
