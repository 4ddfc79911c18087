/*
 * Shows a from/to time-of-day pair in two inputs that open pickers instead of taking typed text. A
 * click on either input is passed to the delegate as a min or max picker request. openHoursPicker
 * shows a 12-hour TimePickerDialog and hands the chosen hour and minute to the caller's listener.
 * showValue renders hour/minute pairs as text. initSubviews must run before showValue, setEnabled
 * or clearValue, since they use the inputs it finds, and setDelegate must be called before the
 * user can click, because onClick uses the delegate without a null check.
 */
package ng.jiji.views.fields.ranges;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ng.jiji.utils.dates.DateUtils;
import ng.jiji.views.R;
import ng.jiji.views.dialogs.monthyear.OnDateSetListener;
import ng.jiji.views.edittext.MaterialEditText;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;

public class HoursRangeInputView extends SimpleInputView
        implements IHoursRangeFieldView, View.OnClickListener {

    private IFieldRangePickerDelegate delegate;

    private TextView labelView;
    private MaterialEditText min;
    private MaterialEditText max;

    public HoursRangeInputView(Context context) {
        super(context);
    }

    public HoursRangeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HoursRangeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setDelegate(IFieldRangePickerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_hours_range;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        labelView = findViewById(R.id.attr_title);
        min = findViewById(R.id.attr_min);
        max = findViewById(R.id.attr_max);

        min.setOnClickListener(this);
        max.setOnClickListener(this);

        min.useSimpleValidator();
        max.useSimpleValidator();
    }

    @Override
    public void showLabel(CharSequence label) {
        labelView.setText(label);
    }

    @Override
    public void onClick(View v) {
        // A disabled field ignores clicks even if a child input still delivers one.
        if (!isEnabled())
            return;

        // The clicked view's id picks which picker the delegate opens.
        if (v.getId() == R.id.attr_min) {
            delegate.openMinValuePicker();
        } else if (v.getId() == R.id.attr_max) {
            delegate.openMaxValuePicker();
        }
    }

    @Override
    public void showValue(int minHours, int minMinutes, int maxHours, int maxMinutes) {
        // One calendar is reused for both ends; only hour and minute are set, so the date and
        // seconds come from the current time and are dropped by the hour/minute pattern.
        Calendar cal = GregorianCalendar.getInstance();

        // set min
        if (minHours == -1 || minMinutes == -1) {
            min.setText(null, false);
        } else {
            cal.set(Calendar.HOUR_OF_DAY, minHours);
            cal.set(Calendar.MINUTE, minMinutes);
            // The pattern gives 12-hour time with an AM/PM marker, so hour 14 and minute 5 print
            // as 02:05 with the PM marker.
            min.setText(DateUtils.format(cal.getTimeInMillis(), "hh:mm aaa"), false);
        }

        // set max
        if (maxHours == -1 || maxMinutes == -1) {
            max.setText(null, false);
        } else {
            cal.set(Calendar.HOUR_OF_DAY, maxHours);
            cal.set(Calendar.MINUTE, maxMinutes);
            max.setText(DateUtils.format(cal.getTimeInMillis(), "hh:mm aaa"), false);
        }
    }

    @Override
    public void showFieldState(ValueState state) {
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The child inputs are enabled and disabled along with the field so they match its state.
        super.setEnabled(enabled);
        min.setEnabled(enabled);
        max.setEnabled(enabled);
    }

    @Override
    public void clearValue() {
        min.setText(null);
        max.setText(null);
    }

    @Override
    public void openHoursPicker(int preHours, int preMinutes, OnDateSetListener listener) {
        // false selects the 12-hour dialog, matching the displayed format; the dialog reports the
        // hour as 0–23, which the lambda forwards unchanged.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), (view, hours, minutes) -> {
            listener.onDateSet(hours, minutes);
        }, preHours, preMinutes, false);
        timePickerDialog.show();
    }

}
