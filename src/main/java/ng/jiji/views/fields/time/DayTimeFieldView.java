package ng.jiji.views.fields.time;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import ng.jiji.views.R;
import ng.jiji.views.edittext.MaterialEditText;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;

/**
 * Date-and-time field: separate date and time pickers both edit one shared Date.
 */
public class DayTimeFieldView extends SimpleInputView implements IDayTimeFieldView {

    private MaterialEditText dateView;
    private TextView timeView;

    /**
     * Holds the Date passed to showValue itself, so picker edits also change the caller's object.
     */
    private Date value = new Date();
    private IDateTimeListener listener;

    public DayTimeFieldView(Context context) {
        super(context);
    }

    public DayTimeFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayTimeFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setListener(IDateTimeListener listener) {
        this.listener = listener;
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_date_time;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);

        dateView = findViewById(R.id.text);
        dateView.setOnClickListener(v -> showDatePicker());

        timeView = findViewById(R.id.time_text);
        timeView.setOnClickListener(v -> showTimePicker());
    }

    private void showDatePicker() {
        new DatePickerDialog(
                getContext(),
                R.style.DialogTheme,
                (view, year, month, dayOfMonth) -> {
                    // Date keeps years offset by 1900, e.g. 2024 is stored as 124. Month is
                    // zero-based in both Date and the picker, so it passes unchanged.
                    value.setYear(year - 1900);
                    value.setMonth(month);
                    value.setDate(dayOfMonth);
                    if (listener != null) {
                        // The listener gets this same mutable instance, not a copy.
                        listener.onDateTimeChanged(value);
                    }
                },
                value.getYear() + 1900,
                value.getMonth(),
                value.getDate())
                .show();
    }

    private void showTimePicker() {
        new TimePickerDialog(
                getContext(),
                R.style.DialogTheme,
                (view, hourOfDay, minute) -> {
                    // Only hours and minutes change; seconds and the date stay as they were.
                    value.setHours(hourOfDay);
                    value.setMinutes(minute);
                    if (listener != null) {
                        listener.onDateTimeChanged(value);
                    }
                },
                value.getHours(),
                value.getMinutes(),
                false)
                .show();
    }

    @Override
    public void showPlaceholder(CharSequence placeholder) {
        dateView.setPlaceholderText(placeholder);
    }

    @Override
    public void showLabel(CharSequence label) {
        dateView.setFloatingLabelText(label);
    }

    @Override
    public void clearValue() {
        dateView.setText(null);
    }

    @Override
    public void showFieldState(ValueState state) {
        dateView.setState(state);
    }

    @Override
    public void showValue(Date date, boolean notifyListener) {
        value = date;
        // Text uses the default locale's medium date and short time styles.
        dateView.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(value));
        timeView.setText(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(value));
    }

}
