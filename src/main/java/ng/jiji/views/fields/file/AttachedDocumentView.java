/*
 * Shows a document attachment field as a text line, an attach control with an icon, and an
 * optional HTML footnote. Taps on the attach control go to the picker delegate. showFileDetails
 * then switches between an empty state and an attached state in which the stored label is
 * displayed as the text.
 */
package ng.jiji.views.fields.file;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ng.jiji.utils.files.FileUtils;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.R;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;

public class AttachedDocumentView extends SimpleInputView implements IAttachedFileView {

	private TextView textView, footnotesView;
	private View attach;
	private ImageView icon;

	/**
	 * Already converted from HTML and shown only once a file is attached; setting it does not
	 * change what is displayed.
	 */
	private CharSequence label;

	public AttachedDocumentView(Context context) {
		super(context);
	}

	public AttachedDocumentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AttachedDocumentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void initSubviews(Context context) {
		super.initSubviews(context);

		textView = findViewById(R.id.text);
		footnotesView = findViewById(R.id.footnote);
		attach = findViewById(R.id.attach);
		icon = findViewById(R.id.icon_add);
	}

	@Override
	public void setDelegate(IFieldViewPickerDelegate delegate) {
		// Enabled state is checked at tap time, so disabling the view later blocks the picker
		// without removing the listener; a null delegate makes taps do nothing.
		attach.setOnClickListener(view -> { if (isEnabled() && delegate != null) delegate.openPicker(); });
	}

	@Override
	protected int layoutRes() {
		return R.layout.view_input_doc;
	}

	@Override
	public void showLabel(CharSequence label) {
		this.label = label == null ? null : TextUtils.html(label.toString());
	}

	@Override
	public void showPlaceholder(CharSequence hint) {
		textView.setHint(hint);
	}

	@Override
	public void clearValue() {
		textView.setText(null);
	}

	@Override
	public void showFieldState(ValueState state) {
		// not implemented
	}

	@Override
	public void showFileDetails(FileUtils.FileUriInfo details) {
		// Example: null details, or details with a null fileUri, clear the text and show the add
		// icon fit to center. Any details with a uri show the label, not the file name, with the
		// attach icon centered inside. A showLabel call made afterwards does not reach the screen
		// until this runs again.
		if (details == null || details.fileUri == null) {
			textView.setText(null);
			icon.setImageResource(R.drawable.ic_group_add);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		else {
			textView.setText(label);
			icon.setImageResource(R.drawable.ic_attach);
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
	}

	@Override
	public void showFootnotes(String text) {
		// Null or empty footnotes hide the footnote view entirely; any other text is parsed as
		// HTML and shown.
		if (text == null || text.isEmpty()) footnotesView.setVisibility(GONE);
		else {
			footnotesView.setText(TextUtils.html(text));
			footnotesView.setVisibility(VISIBLE);
		}
	}
}
