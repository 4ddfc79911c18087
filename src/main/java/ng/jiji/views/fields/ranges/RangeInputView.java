package ng.jiji.views.fields.ranges;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import ng.jiji.views.R;
import ng.jiji.views.edittext.MaterialEditText;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;

public class RangeInputView extends SimpleInputView
        implements IDateRangeFieldView, View.OnClickListener,
                    CompoundButton.OnCheckedChangeListener {

    /**
     * SimpleDateFormat is not thread-safe and this one is shared, so format only on the UI thread.
     * Output is a short month and a two-digit year, such as "Jan-" followed by the year.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM-yy", Locale.US);

    private MaterialEditText min;
    private MaterialEditText max;
    private CheckBox tillNow;

    private IRangeViewDelegate delegate;

    public RangeInputView(Context context) {
        super(context);
    }

    public RangeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_date_range;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        min = findViewById(R.id.attr_min);
        max = findViewById(R.id.attr_max);
        tillNow = findViewById(R.id.date_now);

        min.setOnClickListener(this);
        max.setOnClickListener(this);
        tillNow.setOnCheckedChangeListener(this);
    }

    @Override
    public void setDelegate(IRangeViewDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void showLabel(CharSequence label) {
        // The label argument is ignored; fixed texts are shown instead.
        min.setFloatingLabelText("Start");
        max.setFloatingLabelText("End");
        min.setPlaceholderText("Start date");
        max.setPlaceholderText("End date");
    }

    /**
     * Months are zero-based Calendar months. For either bound, -1 in year or month means no value.
     * For the start, -2 means the current year or month. For the end, year -2 means "till now".
     */
    @Override
    public void showValue(int year1, int month1, int year2, int month2) {
        // set start date
        if (year1 == -1 || month1 == -1) {
            min.setText(null);
            min.setState(ValueState.UNKNOWN);
        } else {
            Calendar cal = GregorianCalendar.getInstance();
            if (year1 == -2) {
                year1 = cal.get(GregorianCalendar.YEAR);
            }
            if (month1 == -2) {
                month1 = cal.get(GregorianCalendar.MONTH);
            }
            // Day 1 is set so the current day cannot roll the date into the next month, as the
            // 31st would in a 30-day month.
            cal.set(year1, month1, 1);
            min.setText(DATE_FORMAT.format(new Date(cal.getTimeInMillis())));
            min.setState(ValueState.OK);
        }

        if (year2 == -1 || month2 == -1) {
            max.setText(null);
            max.setState(ValueState.UNKNOWN);
        } else {
            Calendar cal = GregorianCalendar.getInstance();
            if (year2 == -2) {
                max.setText(null);
                max.setState(ValueState.UNKNOWN);
                // Checking fires onCheckedChanged, which disables and dims the end field and
                // notifies the delegate.
                tillNow.setChecked(true);
            } else {
                cal.set(year2, month2, 1);
                max.setText(DATE_FORMAT.format(new Date(cal.getTimeInMillis())));
                max.setState(ValueState.OK);
                tillNow.setChecked(false);
            }
        }
    }

    @Override
    public void clearValue() {
        min.setText(null);
        min.setState(ValueState.UNKNOWN);
        max.setText(null);
        max.setState(ValueState.UNKNOWN);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        min.setEnabled(enabled);
        max.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until a delegate is set.
        if (delegate == null)
            return;

        if (v.getId() == R.id.attr_min) {
            delegate.openPicker(true);
        } else if (v.getId() == R.id.attr_max) {
            delegate.openPicker(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While "till now" is checked, the end field cannot be picked.
        max.setEnabled(!isChecked);
        max.setAlpha(isChecked ? 0.5F : 1F);

        if (delegate != null) {
            delegate.tillNowChecked(isChecked);
        }
    }

    @Override
    public void showFieldState(ValueState state) {
        // Only INVALID has an effect, and only on empty fields. The end field is exempt while
        // "till now" is checked. Other states never clear a mark.
        if (state == ValueState.INVALID) {
            if (min.getText() == null || min.getText().length() == 0)
                min.setState(ValueState.INVALID);
            if (!tillNow.isChecked() && (max.getText() == null || max.getText().length() == 0))
                max.setState(ValueState.INVALID);
        }
    }
}
