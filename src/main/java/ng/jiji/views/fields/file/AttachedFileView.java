/*
 * Shows an attached file as a MaterialEditText with a floating label, a placeholder and a field
 * state, plus an optional HTML footnote below it. Taps on the text open the picker through the
 * delegate, and showFileDetails writes the string form of the file info into the text.
 */
package ng.jiji.views.fields.file;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ng.jiji.utils.files.FileUtils;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.R;
import ng.jiji.views.edittext.MaterialEditText;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;

public class AttachedFileView extends SimpleInputView implements IAttachedFileView {

	private MaterialEditText text;
	private TextView footnotesView;

	public AttachedFileView(Context context) {
		super(context);
	}

	public AttachedFileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AttachedFileView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void initSubviews(Context context) {
		super.initSubviews(context);

		text = findViewById(R.id.text);
		footnotesView = findViewById(R.id.footnote);
	}

	@Override
	public void setDelegate(IFieldViewPickerDelegate delegate) {
		// Enabled state is read at tap time, so a disabled view, or one with a null delegate,
		// ignores taps.
		text.setOnClickListener(view -> { if (isEnabled() && delegate != null) delegate.openPicker(); });
	}

	@Override
	protected int layoutRes() {
		return R.layout.view_input_file;
	}

	@Override
	public void showLabel(CharSequence label) {
		text.setFloatingLabelText(label);
	}

	@Override
	public void showPlaceholder(CharSequence hint) {
		text.setPlaceholderText(hint);
	}

	@Override
	public void clearValue() {
		text.setText(null, true);
	}

	@Override
	public void showFieldState(ValueState state) {
		// Unlike the document view, this one passes the field state on to the edit text.
		text.setState(state);
	}

	@Override
	public void showFileDetails(FileUtils.FileUriInfo details) {
		// Null details clear the text; here the second setText argument is false, whereas
		// clearValue passes true.
		text.setText(details == null ? null : details.toString(), false);
	}

	@Override
	public void showFootnotes(String footnotes) {
		// Null or empty footnotes hide the footnote view; any other text is rendered as HTML and
		// shown.
		if (footnotes == null || footnotes.isEmpty()) footnotesView.setVisibility(GONE);
		else {
			footnotesView.setText(TextUtils.html(footnotes));
			footnotesView.setVisibility(VISIBLE);
		}
	}

}
