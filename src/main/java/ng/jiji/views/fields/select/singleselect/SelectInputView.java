/*
 * Single-select field that shows the chosen value in a MaterialEditText and opens a picker through
 * a delegate when the text is tapped. The stored AppearanceSettings switch between a normal mode
 * and a compact mode. In normal mode the label floats and a loading view is shown. In compact mode
 * the label becomes the placeholder and loading only disables the text. showLabel, showPlaceholder
 * and showLoadingState read the settings at call time, so setAppearanceSettings should come first,
 * because it does not move labels that are already shown.
 */
package ng.jiji.views.fields.select.singleselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import ng.jiji.views.R;
import ng.jiji.views.edittext.MaterialEditText;
import ng.jiji.views.fields.AppearanceSettings;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;

public class SelectInputView extends SimpleInputView implements ISelectPickerFieldView {

    protected MaterialEditText text;
    protected View loading;

    /**
     * Starts as NORMAL so the mode checks have a value before setAppearanceSettings is called.
     */
    private AppearanceSettings appearanceSettings = AppearanceSettings.NORMAL;

    public SelectInputView(Context context) {
        super(context);
    }

    public SelectInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_select;
    }

    @Override
    public void showPlaceholder(CharSequence placeholder) {
        // In compact mode the label takes the placeholder slot, so the placeholder is dropped.
        if (!appearanceSettings.isCompact()) {
            text.setPlaceholderText(placeholder);
        }
    }

    @Override
    public void showLabel(CharSequence label) {
        if (appearanceSettings.isCompact()) {
            text.setPlaceholderText(label);
        } else {
            text.setFloatingLabelText(label);
        }
    }

    @Override
    public void setDelegate(IFieldViewPickerDelegate delegate) {
        text.setOnClickListener(v -> {
            // isEnabled is read on each tap, so the picker stops opening once the view is
            // disabled, without replacing the listener. A null delegate makes taps do nothing.
            if (isEnabled() && delegate != null) {
                delegate.openPicker();
            }
        });
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);

        text = findViewById(R.id.text);
        loading = findViewById(R.id.loading);
    }

    @Override
    public void setSingleLineMode(boolean singleLine) {
        super.setSingleLineMode(singleLine);

        text.setSingleLine(singleLine);
        // Single-line mode hides the floating label whatever the value of singleLine.
        text.showFloatingLabel(false);
    }

    @Override
    public void showValue(String value) {
        text.setText(value, false);
    }

    @Override
    public void showLoadingState(boolean loading) {
        if (appearanceSettings.isCompact()) {
            text.setEnabled(!loading);
        } else {
            this.loading.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        text.setEnabled(enabled);
    }

    @Override
    public void showError(CharSequence error) {
        super.showError(error);
        // Only a non-null error marks the text INVALID. A null error leaves the current state,
        // which showFieldState must reset.
        if (error != null) {
            text.setState(ValueState.INVALID);
        }
    }

    @Override
    public void clearValue() {
        text.setText(null);
    }

    @Override
    public void showFieldState(ValueState state) {
        text.setState(state);
    }

    @Override
    public void setAppearanceSettings(AppearanceSettings settings) {
        appearanceSettings = settings;

        if (settings.isCompact()) {
            text.setShortFilterView();
            // The loading view is moved only when its params are FrameLayout params. For example,
            // with a field_h_margin of 16px it sits vertically centred at the right, 32px from the
            // edge.
            if (loading.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) loading.getLayoutParams();
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.field_h_margin) * 2;
                loading.setLayoutParams(params);
            }
        }

        if (settings.isStateHighlightable()) {
            text.setHighlightableState();
        }

        if (settings.hasBackgroundColor()) {
            text.setNormalBackgroundColor(settings.getBackgroundColor());
        }
    }

}
