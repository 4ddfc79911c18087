/*
 * Renders a rental-type field as one MaterialEditText that only displays text, and asks a delegate
 * to open a picker when it is tapped. The stored appearance settings are read each time showLabel
 * or showPlaceholder runs, and they decide whether the label goes into the placeholder (compact)
 * or the floating label. So setAppearanceSettings must come before those calls, because later
 * settings do not move a label that is already shown.
 */
package ng.jiji.views.fields.rentaltype;

import android.content.Context;
import android.util.AttributeSet;

import ng.jiji.views.R;
import ng.jiji.views.edittext.MaterialEditText;
import ng.jiji.views.fields.AppearanceSettings;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;

public class RentalTypeInputView
    extends SimpleInputView
    implements IRentalTypeFieldView
{

    private MaterialEditText text;
    /**
     * Defaults to NORMAL, so label and placeholder calls made before setAppearanceSettings still
     * have settings to read.
     */
    private AppearanceSettings appearanceSettings = AppearanceSettings.NORMAL;

    public RentalTypeInputView(Context context) {
        super(context);
    }

    public RentalTypeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RentalTypeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_select;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        // The layout from layoutRes must contain a MaterialEditText with id text; every other
        // method uses this reference, so initSubviews must have run first.
        text = findViewById(R.id.text);
        text.setSingleLine(true);
    }

    @Override
    public void showPlaceholder(CharSequence placeholder) {
        // In compact mode the placeholder is dropped, since showLabel uses the placeholder slot
        // for the label there.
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
    public void setSingleLineMode(boolean singleLine) {
        super.setSingleLineMode(singleLine);
        text.setSingleLine(singleLine);
        // Hides the floating label whenever single-line mode is set, whether singleLine is true or
        // false.
        text.showFloatingLabel(false);
    }

    @Override
    public void showValue(String rentalType) {
        text.setText(rentalType);
    }

    @Override
    public void showFieldState(ValueState state) {
    }

    @Override
    public void clearValue() {
        text.setText(null);
    }

    @Override
    public void setDelegate(IFieldViewPickerDelegate delegate) {
        // isEnabled is checked at tap time, so a disabled field ignores taps without the listener
        // being removed; each call replaces the previous listener.
        text.setOnClickListener(view -> {
            if (isEnabled()) {
                delegate.openPicker();
            }
        });
    }

    @Override
    public void setAppearanceSettings(AppearanceSettings settings) {
        // Only switches features on: a compact look or highlightable state applied by an earlier
        // call is not undone by a later call with other settings, though the stored settings are
        // always replaced.
        this.appearanceSettings = settings;
        if (appearanceSettings.isCompact()) {
            text.setShortFilterView();
        }
        if (appearanceSettings.isStateHighlightable()) {
            text.setHighlightableState();
        }
        if (settings.hasBackgroundColor()) {
            text.setNormalBackgroundColor(settings.getBackgroundColor());
        }
    }

}
