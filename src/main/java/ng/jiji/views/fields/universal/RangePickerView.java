/*
 * Range filter that displays a min–max pair as one text chip and opens a picker on tap instead of
 * using a slider. showValues formats the two numbers with NumberRankFormat.formatRange and passes
 * the text to showValue. showValue also sets the field state, so the chip background is
 * highlighted when a value is present. The slider, placeholder and error calls of the implemented
 * interfaces have no effect here. isHighlightable, set from AppearanceSettings, decides whether
 * the OK state gets the highlighted background.
 */
package ng.jiji.views.fields.universal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ng.jiji.utils.numbers.NumberRankFormat;
import ng.jiji.views.R;
import ng.jiji.views.fields.AppearanceSettings;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.fields.inputs.INumbersRangeView;
import ng.jiji.views.fields.ranges.ISliderListener;
import ng.jiji.views.fields.select.singleselect.ISelectPickerFieldView;

public class RangePickerView extends SimpleInputView
        implements ISelectPickerFieldView, INumbersRangeView {

    protected TextView textView;

    /**
     * Read only in showFieldState, so a change takes effect from the next state update.
     */
    private boolean isHighlightable = true;
    /**
     * Optional prefix placed before the displayed value.
     */
    private String unit;

    public RangePickerView(Context context) {
        super(context);
    }

    public RangePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_quick_filter;
    }

    public void setUnit(@Nullable String unit) {
        this.unit = unit;
    }

    @Override
    public void setListener(@Nullable ISliderListener listener) {
    }

    @Override
    public void setSliderVisible(boolean visible) {
    }

    @Override
    public void setSliderLimits(int min, int max) {
    }

    @Override
    public void showValues(@Nullable Number minVal, @Nullable Number maxVal) {
        // Whatever text the formatter returns goes through showValue's state handling. A null
        // result clears the chip the same way clearValue does.
        showValue(NumberRankFormat.formatRange(minVal, maxVal));
    }

    @Override
    public void showPlaceholder(CharSequence placeholder) {
    }

    @Override
    public void showLabel(CharSequence label) {
        textView.setHint(label);
    }

    @Override
    public void setDelegate(IFieldViewPickerDelegate delegate) {
        textView.setOnClickListener(v -> {
            if (isEnabled() && delegate != null) {
                delegate.openPicker();
            }
        });
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);

        textView = findViewById(R.id.text);
    }

    @Override
    public void showValue(String value) {
        // A null value shows the hint and the plain background. Any other value gets the OK state;
        // for example, unit "kg" and value "5" display "kg 5".
        if (value == null) {
            showFieldState(ValueState.UNKNOWN);
            textView.setText(null);
        } else {
            showFieldState(ValueState.OK);
            textView.setText(unit != null ? String.format("%s %s", unit, value) : value);
        }
    }

    @Override
    public void showError(CharSequence text) {
        // do nothing
    }

    @Override
    public void showLoadingState(boolean loading) {
        textView.setEnabled(!loading);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    @Override
    public void clearValue() {
        // The cast selects the String overload, so clearing takes the same null path as an absent
        // value.
        showValue((String) null);
    }

    @Override
    public void showFieldState(ValueState state) {
        switch (state) {
            case OK:
                textView.setBackgroundResource(isHighlightable ?
                        R.drawable.grey_rounded_select_highlighted_bg :
                        R.drawable.grey_rounded_select_bg);
                break;
            default:
                textView.setBackgroundResource(R.drawable.grey_rounded_select_bg);
                break;
        }
    }

    @Override
    public void setAppearanceSettings(@Nullable AppearanceSettings settings) {
        if (settings != null) {
            isHighlightable = settings.isStateHighlightable();
            // Turning highlighting off resets the background at once, since the highlighted one
            // may already be showing. Turning it on waits for the next showFieldState.
            if (!isHighlightable) {
                textView.setBackgroundResource(R.drawable.grey_rounded_select_bg);
            }

            if (settings.isCompact()) {
                // Compact mode removes the vertical padding and uses quick_filter_height as the
                // minimum height.
                textView.setPadding(
                        textView.getPaddingLeft(),
                        0,
                        textView.getPaddingRight(),
                        0
                );
                textView.setMinimumHeight(
                        getResources().getDimensionPixelSize(R.dimen.quick_filter_height)
                );
            }
        }
    }

}
