package ng.jiji.views.fields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.views.R;
import ng.jiji.views.edittext.FocusChangingAction;
import ng.jiji.views.edittext.MaterialEditText;
import ng.jiji.utils.files.FileUtils;
import ng.jiji.views.fields.checkboxes.CheckboxInputView;
import ng.jiji.views.fields.file.AttachedFileView;
import ng.jiji.views.fields.ranges.HoursRangeInputView;
import ng.jiji.views.fields.select.multiselect.MultiSelectInputView;
import ng.jiji.views.fields.inputs.IUserInputListener;
import ng.jiji.views.fields.inputs.NumberInputView;
import ng.jiji.views.fields.price.PriceInputView;
import ng.jiji.views.fields.ranges.RangeInputView;
import ng.jiji.views.fields.ranges.RangeSliderInputView;
import ng.jiji.views.fields.rentaltype.RentalTypeInputView;
import ng.jiji.views.fields.select.radio.RadioGroupInputView;
import ng.jiji.views.fields.select.singleselect.SelectInputView;
import ng.jiji.views.fields.time.DayTimeFieldView;

/**
 * Each field view family: inflated, given a value, read back, and shown invalid.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldViewsTest {

    private final Context context = new ContextThemeWrapper(
            ApplicationProvider.getApplicationContext(), R.style.AppTheme);

    private static class Recorder<T> implements IUserInputListener<T> {
        final List<T> values = new ArrayList<>();

        @Override
        public void onValueChanged(T value) {
            values.add(value);
        }

        @Override
        public void focusChanged(boolean hasFocus, FocusChangingAction action) {
        }
    }

    @Test
    public void priceIsGroupedAsTypedAndShownInvalid() {
        PriceInputView view = new PriceInputView(context);
        Recorder<Long> listener = new Recorder<>();
        view.setListener(listener);
        view.showCurrency("$");
        EditText text = view.findViewById(R.id.text);

        text.setText("2500000");
        assertEquals("2,500,000", text.getText().toString());
        assertEquals(Arrays.asList(2500000L), listener.values);
        assertEquals(2500000L, view.getPrice());

        // A value shown from code is formatted but not reported back as typed.
        view.showValue(1500);
        assertEquals("1,500", text.getText().toString());
        assertEquals(1, listener.values.size());

        view.showError("Enter a price");
        assertEquals(ValueState.INVALID, ((MaterialEditText) text).getState());
        TextView error = view.findViewById(R.id.error_text);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Enter a price", error.getText().toString());

        // The period shows only once there is one.
        assertEquals(View.GONE, view.getPeriodView().getVisibility());
        view.showPeriod("per month");
        assertEquals(View.VISIBLE, view.getPeriodView().getVisibility());
    }

    @Test
    public void numberInputReportsTypingOnly() {
        NumberInputView view = new NumberInputView(context);
        Recorder<String> listener = new Recorder<>();
        view.setListener(listener);
        EditText text = view.findViewById(R.id.text);

        view.showValue("7");
        text.setText("42");
        assertEquals(Arrays.asList("42"), listener.values);
        assertEquals("42", view.getValue());

        view.setAllowFloatingPoint(true);
        assertTrue((text.getInputType() & android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);

        view.showFieldState(ValueState.INVALID);
        assertEquals(ValueState.INVALID, ((MaterialEditText) text).getState());
    }

    @Test
    public void numberRangeFormatsBoundsAndReportsTypedValues() {
        RangeSliderInputView view = new RangeSliderInputView(context);
        int[] reported = new int[2];
        view.setListener((min, max) -> {
            reported[0] = min;
            reported[1] = max;
        });
        view.setSliderVisible(true);
        view.setSliderLimits(0, 1000000);
        TextView min = view.findViewById(R.id.attr_min);
        TextView max = view.findViewById(R.id.attr_max);

        view.showValues(25000, null);
        assertEquals("25,000", min.getText().toString());
        // No upper value: the field stays empty and the range limit stands for it.
        assertEquals("", max.getText().toString());

        max.setText("300000");
        assertEquals("300,000", max.getText().toString());
        assertEquals(25000, reported[0]);
        assertEquals(300000, reported[1]);

        // Small ranges are written without commas.
        view.setSliderLimits(0, 5000);
        view.showValues(1200, 4500);
        assertEquals("1200", min.getText().toString());
        assertEquals("4500", max.getText().toString());
    }

    @Test
    public void dateRangeShowsMonthsTillNowAndMarksEmptyEndsInvalid() {
        RangeInputView view = new RangeInputView(context);
        MaterialEditText min = view.findViewById(R.id.attr_min);
        MaterialEditText max = view.findViewById(R.id.attr_max);
        CheckBox tillNow = view.findViewById(R.id.date_now);

        view.showValue(2020, Calendar.JANUARY, -2, -2);
        assertEquals("Jan-20", min.getText().toString());
        assertTrue(tillNow.isChecked());
        assertFalse(max.isEnabled());

        // With "till now" the empty end is not an error.
        view.showFieldState(ValueState.INVALID);
        assertEquals(ValueState.OK, min.getState());
        assertEquals(ValueState.UNKNOWN, max.getState());

        view.clearValue();
        view.showValue(-1, -1, 2021, Calendar.MARCH);
        assertFalse(tillNow.isChecked());
        assertEquals("Mar-21", max.getText().toString());
        view.showFieldState(ValueState.INVALID);
        assertEquals(ValueState.INVALID, min.getState());
    }

    @Test
    public void dayTimeShowsDateAndTimeOfTheValue() {
        DayTimeFieldView view = new DayTimeFieldView(context);
        Calendar cal = new GregorianCalendar(2024, Calendar.MAY, 17, 14, 30);

        view.showValue(cal.getTime(), false);
        MaterialEditText date = view.findViewById(R.id.text);
        TextView time = view.findViewById(R.id.time_text);
        assertEquals(java.text.SimpleDateFormat.getDateInstance(java.text.SimpleDateFormat.MEDIUM)
                .format(cal.getTime()), date.getText().toString());
        assertEquals(java.text.SimpleDateFormat.getTimeInstance(java.text.SimpleDateFormat.SHORT)
                .format(cal.getTime()), time.getText().toString());

        view.showFieldState(ValueState.INVALID);
        assertEquals(ValueState.INVALID, date.getState());
        view.clearValue();
        assertEquals("", date.getText().toString());
    }

    @Test
    public void radioGroupChecksTheSelectedOptionAndReportsTaps() {
        RadioGroupInputView view = new RadioGroupInputView(context);
        List<Integer> picked = new ArrayList<>();
        view.setListener(picked::add);
        view.showLabel("Condition");

        view.showAllValues(Arrays.asList(new Pair<>(11, "New"), new Pair<>(12, "Used")), 12);
        RadioButton used = view.findViewById(12);
        RadioButton fresh = view.findViewById(11);
        assertTrue(used.isChecked());
        assertFalse(fresh.isChecked());

        fresh.performClick();
        assertTrue(fresh.isChecked());
        assertFalse(used.isChecked());
        assertEquals(Integer.valueOf(11), picked.get(picked.size() - 1));

        view.clearValue();
        assertFalse(fresh.isChecked());
        assertEquals("Condition", ((TextView) view.findViewById(R.id.label)).getText().toString());
    }

    @Test
    public void checkboxShowsAndReportsItsValue() {
        CheckboxInputView view = new CheckboxInputView(context);
        List<Boolean> values = new ArrayList<>();
        view.setListener(values::add);
        view.showLabel("Negotiable");

        view.showValue(true);
        assertTrue(view.isChecked());
        CheckBox box = view.findViewById(R.id.checkbox);
        assertEquals("Negotiable", box.getText().toString());

        box.performClick();
        assertFalse(view.isChecked());
        assertEquals(Arrays.asList(true, false), values);

        view.setViewReadOnly(true);
        assertFalse(box.isEnabled());
        // Read-only wins over a later request to enable.
        view.setViewEnabled(true);
        assertFalse(box.isEnabled());
    }

    @Test
    public void rentalTypeOpensThePickerOnlyWhileEnabled() {
        RentalTypeInputView view = new RentalTypeInputView(context);
        int[] opened = {0};
        view.setDelegate(() -> opened[0]++);
        view.showValue("Monthly");
        MaterialEditText text = view.findViewById(R.id.text);
        assertEquals("Monthly", text.getText().toString());

        text.performClick();
        assertEquals(1, opened[0]);
        view.setViewEnabled(false);
        text.performClick();
        assertEquals(1, opened[0]);

        view.clearValue();
        assertEquals("", text.getText().toString());
    }

    @Test
    public void selectShowsValueAndError() {
        SelectInputView view = new SelectInputView(context);
        view.showLabel("Make");
        view.showValue("Toyota");
        MaterialEditText text = view.findViewById(R.id.text);
        assertEquals("Toyota", text.getText().toString());
        assertEquals("Make", text.getFloatingLabelText().toString());

        view.showError("Required");
        assertEquals(ValueState.INVALID, text.getState());
        view.showError(null);
        assertEquals(View.GONE, view.findViewById(R.id.error_text).getVisibility());

        view.showLoadingState(true);
        assertEquals(View.VISIBLE, view.findViewById(R.id.loading).getVisibility());
        view.clearValue();
        assertEquals("", text.getText().toString());
    }

    @Test
    public void multiSelectSummarisesOrChecksTheSelectedOptions() {
        MultiSelectInputView view = new MultiSelectInputView(context);
        List<Set<Integer>> reported = new ArrayList<>();
        view.setListener(ids -> reported.add(new HashSet<>(ids)));
        List<Pair<Integer, String>> options = Arrays.asList(
                new Pair<>(1, "red"), new Pair<>(2, "blue"), new Pair<>(3, "dark green"));
        MaterialEditText text = view.findViewById(R.id.text);

        // Summary mode: names in option order, whatever the order of the selection.
        view.setInlinePickModeEnabled(false);
        view.showValue(options, new HashSet<>(Arrays.asList(3, 1)));
        assertEquals("red, dark green", text.getText().toString());

        // Inline mode: one checkbox per option, its id the option id.
        view.setInlinePickModeEnabled(true);
        view.showValue(options, new HashSet<>(Arrays.asList(2)));
        CheckBox blue = view.findViewById(2);
        CheckBox green = view.findViewById(3);
        assertTrue(blue.isChecked());
        assertEquals("Dark Green", green.getText().toString());
        green.performClick();
        assertEquals(new HashSet<>(Arrays.asList(2, 3)), reported.get(reported.size() - 1));

        view.showError("Pick at least one");
        assertEquals(ValueState.INVALID, text.getState());

        // rows rebuilt while the field is disabled stay disabled
        view.setEnabled(false);
        view.showValue(options, new HashSet<>(Arrays.asList(2)));
        assertFalse(view.findViewById(3).isEnabled());
    }

    @Test
    public void hoursRangeShowsTwelveHourTimesAndAsksForPickers() {
        HoursRangeInputView view = new HoursRangeInputView(context);
        List<String> opened = new ArrayList<>();
        view.setDelegate(new ng.jiji.views.fields.ranges.IFieldRangePickerDelegate() {
            @Override
            public void openMinValuePicker() {
                opened.add("min");
            }

            @Override
            public void openMaxValuePicker() {
                opened.add("max");
            }
        });
        MaterialEditText min = view.findViewById(R.id.attr_min);
        MaterialEditText max = view.findViewById(R.id.attr_max);

        view.showValue(9, 0, 18, 30);
        assertEquals("09:00 am", min.getText().toString().toLowerCase());
        assertEquals("06:30 pm", max.getText().toString().toLowerCase());
        // Filled ends are valid by the simple validator.
        assertEquals(ValueState.OK, max.getState());

        view.showValue(-1, -1, 18, 30);
        assertEquals("", min.getText().toString());

        max.performClick();
        assertEquals(Arrays.asList("max"), opened);
        view.setViewEnabled(false);
        min.performClick();
        assertEquals(1, opened.size());
    }

    @Test
    public void attachedFileShowsNameAndSizeAndClearsToInvalid() {
        AttachedFileView view = new AttachedFileView(context);
        int[] opened = {0};
        view.setDelegate(() -> opened[0]++);
        MaterialEditText text = view.findViewById(R.id.text);

        view.showFileDetails(new FileUtils.FileUriInfo(android.net.Uri.parse("content://x/cv.pdf"), "cv.pdf", -1, "application/pdf"));
        assertEquals("cv.pdf", text.getText().toString());
        text.performClick();
        assertEquals(1, opened[0]);

        view.showFieldState(ValueState.INVALID);
        assertEquals(ValueState.INVALID, text.getState());
        // Clearing resets the state with the text.
        view.clearValue();
        assertEquals("", text.getText().toString());
        assertEquals(ValueState.UNKNOWN, text.getState());

        view.showFootnotes("Up to <b>5 MB</b>");
        TextView footnote = view.findViewById(R.id.footnote);
        assertEquals(View.VISIBLE, footnote.getVisibility());
        assertEquals("Up to 5 MB", footnote.getText().toString());
    }
}
