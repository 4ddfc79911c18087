/*
 * Shows a popup-select field as two alternative widgets: a MaterialEditText for normal mode and a
 * plain TextView for compact mode, with setAppearanceSettings choosing which one is visible. Both
 * widgets route clicks to onClick, which asks the stored delegate to open the picker; passing the
 * chosen item back is left to the delegate and its caller. showValue and clearValue write to both
 * widgets, so switching modes keeps the same text. The stored settings steer label and placeholder
 * placement at the moment those methods are called.
 */
package ng.jiji.views.fields.select.popupselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.R;
import ng.jiji.views.edittext.MaterialEditText;
import ng.jiji.views.fields.AppearanceSettings;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;

public class PopupSelectView<Item> extends SimpleInputView implements IPopupSelectView<Item>, View.OnClickListener {

    /**
     * May stay null, in which case taps do nothing.
     */
    private IPopupSelectionFieldDelegate<Item> delegate;
    protected MaterialEditText text;
    protected TextView compactText;
    private AppearanceSettings appearanceSettings = AppearanceSettings.NORMAL;

    public PopupSelectView(Context context) {
        super(context);
    }

    public PopupSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        compactText = findViewById(R.id.compact_text);
        compactText.setOnClickListener(this);
        text = findViewById(R.id.text);
        text.setOnClickListener(this);
        // The edit text starts in the OK state and keeps it until showError or showFieldState
        // changes it.
        text.setState(ValueState.OK);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_popup_select;
    }

    @Override
    public void showPlaceholder(CharSequence placeholder) {
        if (!appearanceSettings.isCompact()) {
            text.setPlaceholderText(placeholder);
        }
    }

    @Override
    public void showLabel(CharSequence label) {
        // In compact mode the label goes both to the hidden edit text's placeholder and to the
        // compact TextView hint, so the visible widget always shows it.
        if (appearanceSettings.isCompact()) {
            text.setPlaceholderText(label);
            compactText.setHint(label);
        } else {
            text.setFloatingLabelText(label);
        }
    }

    @Override
    public void setDelegate(IPopupSelectionFieldDelegate<Item> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void showValue(String value) {
        // The value is converted with TextUtils.html once and the result is shared by both
        // widgets; a null value skips the conversion and clears both.
        CharSequence html = value == null ? null : TextUtils.html(value);
        text.setText(html, false);
        compactText.setText(value == null ? null : html);
    }

    @Override
    public void setSingleLineMode(boolean singleLine) {
        super.setSingleLineMode(singleLine);
        text.setSingleLine(singleLine);
        text.showFloatingLabel(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The container and both widgets are toggled together, and onClick checks isEnabled as
        // well, so a disabled field cannot open the picker.
        super.setEnabled(enabled);
        text.setEnabled(enabled);
        compactText.setEnabled(enabled);
    }

    @Override
    public void showError(CharSequence error) {
        // Only a non-null error marks the edit text INVALID; passing null leaves its state
        // unchanged, so a reset has to go through showFieldState.
        super.showError(error);
        if (error != null) {
            text.setState(ValueState.INVALID);
        }
    }

    @Override
    public void clearValue() {
        text.setText(null, false);
        compactText.setText(null);
    }

    @Override
    public void showFieldState(ValueState state) {
        text.setState(state);
    }

    @Override
    public void setAppearanceSettings(AppearanceSettings appearanceSettings) {
        // Visibility is set both ways, so a later non-compact call brings back the edit text, but
        // the short filter look, the highlightable state and the background colour are only ever
        // switched on.
        this.appearanceSettings = appearanceSettings;
        if (appearanceSettings.isCompact()) {
            compactText.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            text.setShortFilterView();
        } else {
            compactText.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
        }
        if (appearanceSettings.isStateHighlightable()) {
            text.setHighlightableState();
        }
        if (appearanceSettings.hasBackgroundColor()) {
            text.setNormalBackgroundColor(appearanceSettings.getBackgroundColor());
        }
    }

    @Override
    public void onClick(View v) {
        // Shared by both widgets; a tap does nothing while the field is disabled or before
        // setDelegate has supplied a delegate.
        if (isEnabled() && delegate != null) {
            delegate.openPicker();
        }
    }
}
