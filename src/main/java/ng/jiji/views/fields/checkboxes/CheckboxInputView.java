/*
 * Wraps a single CheckBox, inflated from the checkbox layout, as a boolean form field. showLabel
 * puts the label text on the box itself, showValue and clearValue set its checked state, and
 * setListener forwards each check change to the form listener, whether the user or code made it.
 */
package ng.jiji.views.fields.checkboxes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import ng.jiji.views.R;
import ng.jiji.views.fields.OnValueChangedListener;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;

/** implementation of boolean (checkbox) form input view */

public class CheckboxInputView extends SimpleInputView implements ICheckboxFieldView {

	private CheckBox checkBox;

	public CheckboxInputView(Context context) {
		super(context);
	}

	public CheckboxInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckboxInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected int layoutRes() {
		return R.layout.view_input_checkbox;
	}

	@Override
	public void initSubviews(Context context) {
		super.initSubviews(context);

		// checkBox stays null until this runs, and every other method dereferences it, so those
		// methods can be used only after initSubviews.
		checkBox = findViewById(R.id.checkbox);
	}

	@Override
	public void setListener(OnValueChangedListener<Boolean> onValueChangedListener) {
		// Replaces any earlier listener on the box; passing a null listener still installs a
		// lambda, one that ignores every change.
		checkBox.setOnCheckedChangeListener((compoundButton, value)
				-> { if (onValueChangedListener != null) onValueChangedListener.onValueChanged(value); });
	}

	@Override
	public void showLabel(CharSequence label) {
		checkBox.setText(label);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	@Override
	public void showValue(boolean value) {
		// CompoundButton fires its change listener only when the state actually changes, so
		// clearing a checked box reports false to the listener while clearing an unchecked one
		// reports nothing.
		checkBox.setChecked(value);
	}

	@Override
	public void clearValue() {
		showValue(false);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// View.setEnabled does not reach child views, so the box is disabled separately or it
		// would stay tappable.
		checkBox.setEnabled(enabled);
	}

	@Override
	public void showFieldState(ValueState state) {
		// not implemented
	}
}
