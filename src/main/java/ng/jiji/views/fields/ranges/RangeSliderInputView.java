/*
 * A numeric range field pairing two text inputs with an optional two-thumb slider and keeping them
 * in step. Each input has its own EditTextListener, which parses the text, can comma-format it,
 * and calls onValueEdited on change. onValueEdited reports the pair to the ISliderListener and
 * moves the matching thumb. A user drag writes formatted text into an input, which runs the same
 * path. setSliderVisible(true) must come before setSliderLimits, because only initSlider, called
 * from there, gives the slider its limits and thumb listener.
 */
package ng.jiji.views.fields.ranges;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Locale;

import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.R;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.fields.inputs.INumbersRangeView;

public class RangeSliderInputView extends SimpleInputView
        implements RangeSliderView.OnThumbValueChangeListener, INumbersRangeView {

    private CharSequence label;
    private TextView labelView;

    private RangeSliderView slider;
    private TextInputEditText min;
    private TextInputEditText max;
    private View minBorder;
    private View maxBorder;

    private int lowRange;
    private int highRange;

    /**
     * Kept so setSliderLimits can switch comma mode after the watchers exist.
     */
    private EditTextListener minTextListener;
    private EditTextListener maxTextListener;

    private ISliderListener rangeListener;
    protected boolean showSliderView;

    public RangeSliderInputView(Context context) {
        super(context);
    }

    public RangeSliderInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeSliderInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_range_slider;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        labelView = findViewById(R.id.attr_title);
        slider = findViewById(R.id.attr_slider);
        min = findViewById(R.id.attr_min);
        // Index 0 is the min input and 1 the max, matching the thumb indices; highRange is still 0
        // here, so both start in comma mode.
        min.addTextChangedListener(minTextListener = new EditTextListener(0, this::onValueEdited, addComma()));
        max = findViewById(R.id.attr_max);
        max.addTextChangedListener(maxTextListener = new EditTextListener(1, this::onValueEdited, addComma()));
        minBorder = findViewById(R.id.min_price_border);
        // Focus marks the matching border as activated so it can be styled.
        min.setOnFocusChangeListener((v, hasFocus) -> minBorder.setActivated(hasFocus));
        maxBorder = findViewById(R.id.max_price_border);
        max.setOnFocusChangeListener((v, hasFocus) -> maxBorder.setActivated(hasFocus));

        // slider
        initSlider();
    }

    @Override
    public void showLabel(CharSequence label) {
        this.label = label;
        updateLabel();
    }

    private void updateLabel() {
        if (labelView != null) {
            labelView.setText(label);
        }
    }

    @Override
    public void setListener(ISliderListener listener) {
        this.rangeListener = listener;
    }

    @Override
    public void setSliderLimits(int min, int max) {
        lowRange = min;
        highRange = max;

        this.min.setHint(TextUtils.htmlFormat("Min <small>%d</small>", min));
        this.max.setHint(TextUtils.htmlFormat("Max <small>%d</small>", max));
        // Reapplies the slider with the new limits; comma mode is recomputed below because it
        // depends on highRange.
        initSlider();

        if (minTextListener != null) {
            minTextListener.setAddComma(addComma());
        }

        if (maxTextListener != null) {
            maxTextListener.setAddComma(addComma());
        }
    }

    @Override
    public void setSliderVisible(boolean visible) {
        showSliderView = visible;
        slider.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showFieldState(ValueState state) {

    }

    public void clear() {
        updateSliderMin(lowRange);
        updateSliderMax(highRange);
    }

    public void initSlider() {
        if (showSliderView) {
            slider.setVisibility(View.VISIBLE);
            slider.setMax(highRange, true, true);
            slider.setMin(lowRange, true, true);
            slider.setMax(highRange, true, true);
            // Examples: a range of 0..5,000,000 gives 5000, capped to 1000; 0..50,000 gives 50;
            // 0..500 gives 0, raised to 1.
            slider.setStep(Math.max(1, Math.min(1000, (highRange - lowRange) / 1000)));
            slider.setOnThumbValueChangeListener(this);
        } else {
            slider.setVisibility(View.GONE);
        }
    }

    public void updateSliderMin(long value) {
        // An empty input means no bound: zero, or a value at or below a positive lower limit
        // (lowRange 100, value 100 leaves it empty). setText runs the watcher, so this can also
        // notify the range listener.
        if (value == 0 || lowRange > 0 && value <= lowRange) {
            min.setText(null);
        } else {
            min.setText(formattedValue(value));
        }
        if (showSliderView) {
            // The thumb takes the raw value cast to int, not clamped to the limits.
            slider.getThumb(0).setValue((int) value);
        }
    }

    public void updateSliderMax(long value) {
        // Mirrors the min case: zero, or a value at or above a positive upper limit, leaves the
        // max input empty.
        if (value == 0 || highRange > 0 && value >= highRange) {
            max.setText(null);
        } else {
            max.setText(formattedValue(value));
        }
        if (showSliderView) {
            slider.getThumb(1).setValue((int) value);
        }
    }

    boolean addComma() {
        // For example highRange 5000 gives plain digits, while 10000 or an unset 0 gives grouping.
        return highRange >= 10000 || highRange == 0;
    }

    private String formattedValue(long value) {
        if (addComma()) {
            return String.format(Locale.US, "%,d", value);
        } else {
            return String.valueOf(value);
        }
    }

    private long parseValue(CharSequence text, long defaultValue) {
        long result = defaultValue;
        try
        {
            if (text != null && text.length() > 0) {
                // Commas and dots are both removed, so "1,500" gives 1500 and "1.5" gives 15;
                // unparseable text returns the default.
                result = Long.parseLong(text.toString().trim().replace(",", "").replace(".", ""));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public void onValueChanged(RangeSliderView view, RangeSliderView.Thumb item,
                               int index, int value, boolean byUser) {
        // Only drags by the user write text, so thumb moves made by code do not loop back here.
        if (!byUser)
            return;

        if (index == 0) {
            // setText runs that input's watcher, which reports the value and sets the thumb again.
            min.setText(formattedValue(value));
        } else {
            max.setText(formattedValue(value));
        }
    }

    @Override
    public void showValues(Number minValue, Number maxValue) {
        updateSliderMin((minValue == null) ? lowRange : minValue.longValue());
        updateSliderMax((maxValue == null) ? highRange : maxValue.longValue());
    }

    @Override
    public void clearValue() {
        clear();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        min.setEnabled(enabled);
        max.setEnabled(enabled);
        slider.setEnabled(enabled);
    }

    private void onValueEdited(int index, long value) {
        if (rangeListener != null) {
            // Only the edited side comes from the watcher; the other is re-read from its text,
            // with empty text falling back to its limit. Editing min to 200 with max empty and
            // highRange 5000 reports (200, 5000).
            long minValue = (index == 0) ? value :
                    parseValue(min.getText(), lowRange);
            long maxValue = (index == 0) ?
                    parseValue(max.getText(), highRange) : value;
            rangeListener.onValuesChanged((int) minValue, (int) maxValue);
        }

        if (showSliderView) {
            // The thumb is clamped but the text and the reported value are not: with limits
            // 0..5000, typing 9000 puts the thumb at 5000 and still reports 9000.
            slider.getThumb(index).setValue(Math.max(lowRange, Math.min(highRange, (int) value)));
        }
    }

    /**
     * Per-input watcher that reports a value only when it differs from the last one seen and, in
     * comma mode, regroups the digits.
     */
    private static class EditTextListener implements TextWatcher {

        interface IRangeTextChanged {
            void onValueEdited(int index, long value);
        }

        private final IRangeTextChanged listener;
        private final int index;
        /**
         * Starts at 0, so empty text does not report until a non-zero value has been seen.
         */
        private long prevValue;
        private boolean addComma;

        EditTextListener(int index, IRangeTextChanged nextListener, boolean addComma) {
            this.index = index;
            listener = nextListener;
            this.addComma = addComma;
        }

        void setAddComma(boolean addComma) {
            this.addComma = addComma;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int st, int c, int a) {
        }

        @Override
        public void onTextChanged(CharSequence s, int st, int b, int c) {
        }

        @Override
        public void afterTextChanged(Editable e) {
            try {
                String numberStr = e.toString();
                if (addComma) {
                    // In comma mode separators are stripped first, so "12,3456" parses as 123456.
                    numberStr = numberStr.trim().replace(",", "").replace(".", "");
                    long number = numberStr.isEmpty() ? 0 : Long.parseLong(numberStr);
                    // This check also ends the second pass caused by the replace calls below,
                    // since the rewritten text parses to the same number.
                    if (prevValue == number)
                        return;
                    // new value
                    prevValue = number;

                    if (numberStr.isEmpty()) {
                        // empty text
                        e.replace(0, e.length(), "");
                    } else {
                        // fill by the pattern
                        String formatted = String.format(Locale.US, "%,d", number);
                        // Text is rewritten only if the grouped form is within 2 characters of the
                        // current length: "1234567" (7) becomes "1,234,567" (9), but "1234567890"
                        // (10) against 13 characters is left as typed, while its value is still
                        // recorded.
                        if (Math.abs(formatted.length() - e.length()) < 3) {
                            e.replace(0, e.length(), formatted);
                        }
                    }

                } else {
                    // Plain mode strips nothing, so "1,000" fails to parse, is only logged, and
                    // leaves the last value unreported and unchanged.
                    numberStr = numberStr.trim();
                    long number = numberStr.isEmpty() ? 0 : Long.parseLong(numberStr);
                    if (prevValue == number)
                        return;
                    prevValue = number;
                }

                if (listener != null) {
                    listener.onValueEdited(index, prevValue);
                }

            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
    }

}
