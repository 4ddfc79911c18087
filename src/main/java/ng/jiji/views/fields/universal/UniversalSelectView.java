/*
 * A single text chip that serves as a single-select, rental-type and multi-select field, showing
 * the selection as text and opening a picker through a delegate on tap. Multi-select values become
 * labels: each selected id is looked up in the option list, and the labels are joined with commas.
 * showFieldState highlights the background only for OK, clearValue restores the plain background,
 * and showValue(String) changes only the text. Listener, appearance, inline-pick, placeholder and
 * error calls have no effect.
 */
package ng.jiji.views.fields.universal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.annimon.stream.Stream;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import ng.jiji.utils.texts.Strings;
import ng.jiji.views.R;
import ng.jiji.views.fields.AppearanceSettings;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.OnValueChangedListener;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.fields.rentaltype.IRentalTypeFieldView;
import ng.jiji.views.fields.select.multiselect.IMultiSelectPickerFieldView;
import ng.jiji.views.fields.select.singleselect.ISelectPickerFieldView;

public class UniversalSelectView extends SimpleInputView implements
        ISelectPickerFieldView, IRentalTypeFieldView, IMultiSelectPickerFieldView {

    protected TextView textView;

    public UniversalSelectView(Context context) {
        super(context);
    }

    public UniversalSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UniversalSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_quick_filter;
    }

    @Override
    public void showPlaceholder(CharSequence placeholder) {

    }

    @Override
    public void showLabel(CharSequence label) {
        textView.setHint(label);
    }

    /**
     * Returns the label of the first option whose id equals value and whose label is non-null. It
     * returns null when nothing matches or the list is null; Objects.equals lets a null id match a
     * null value.
     */
    private String multiSelectValue(@Nullable List<Pair<Integer, String>> allOptions, Integer value) {
        if (allOptions == null) return null;

        return Stream.of(allOptions)
                .filter(pair -> Objects.equals(pair.first, value))
                .map(pair -> pair.second)
                .withoutNulls()
                .findFirst()
                .orElse(null);
    }

    @Override
    public void showValue(List<Pair<Integer, String>> allOptions, Set<Integer> selectedOptions) {
        // An empty or null selection clears the text and the background instead of showing an
        // empty string.
        if (selectedOptions == null || selectedOptions.isEmpty()) {
            clearValue();
        } else {
            // Labels follow the set's iteration order, and ids with no label are dropped; for
            // example, options (1, "Flat") and (2, "House") with selection {2, 5} show "House".
            showValue(
                    Strings.join(
                            ", ",
                            Stream.of(selectedOptions)
                                    .map(val -> multiSelectValue(allOptions, val))
                                    .withoutNulls()
                                    .toList()
                    )
            );
        }
    }

    @Override
    public void setDelegate(IFieldViewPickerDelegate delegate) {
        textView.setOnClickListener(v -> {
            // The enabled check runs on each tap, so disabling the view blocks the picker without
            // replacing the listener.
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
        textView.setText(value);
    }

    @Override
    public void showError(CharSequence text) {

    }

    @Override
    public void showLoadingState(boolean loading) {
        // Loading disables only the text view, which stays disabled until showLoadingState(false)
        // or setEnabled(true).
        textView.setEnabled(!loading);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    @Override
    public void clearValue() {
        textView.setText(null);
        // Resetting the background here stops a cleared field from keeping the OK highlight.
        textView.setBackgroundResource(R.drawable.grey_rounded_select_bg);
    }

    @Override
    public void showFieldState(ValueState state) {
        switch (state) {
            case OK:
                textView.setBackgroundResource(R.drawable.grey_rounded_select_highlighted_bg);
                break;
            default:
                textView.setBackgroundResource(R.drawable.grey_rounded_select_bg);
                break;
        }
    }

    @Override
    public void setAppearanceSettings(@Nullable AppearanceSettings settings) {
    }

    @Override
    public void setListener(@Nullable OnValueChangedListener<Set<Integer>> listener) {

    }

    @Override
    public void setInlinePickModeEnabled(boolean enabled) {

    }

}
