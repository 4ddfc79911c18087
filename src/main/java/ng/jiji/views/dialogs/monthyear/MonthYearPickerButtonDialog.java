package ng.jiji.views.dialogs.monthyear;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import ng.jiji.views.R;

/**
 * Picks a month (zero-based) and a year up to the current one; the button hands them to the
 * listener.
 */
public class MonthYearPickerButtonDialog extends Dialog {

    private static final int FIRST_YEAR = 1950;

    public MonthYearPickerButtonDialog(Context context, int themeResId, int year, int month,
                                       OnDateSetListener listener) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_month_year);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        NumberPicker monthPicker = findViewById(R.id.month);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols(Locale.US).getShortMonths(), 12));
        monthPicker.setValue(Math.max(0, Math.min(11, month)));

        NumberPicker yearPicker = findViewById(R.id.year);
        yearPicker.setMinValue(FIRST_YEAR);
        yearPicker.setMaxValue(currentYear);
        yearPicker.setValue(Math.max(FIRST_YEAR, Math.min(currentYear, year)));
        yearPicker.setWrapSelectorWheel(false);

        findViewById(R.id.button).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onDateSet(yearPicker.getValue(), monthPicker.getValue());
            }
        });
    }
}
