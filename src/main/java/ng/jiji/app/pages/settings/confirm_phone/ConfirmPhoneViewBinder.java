/*
 * Binds the phone confirmation screen's views and shows them through an update cycle. updateStart
 * clears every show flag, then calls such as button, retry, smsField and adPostedBlock make their
 * views visible and set their flags, and updateFinish hides each view whose flag stayed false.
 * Without the closing updateFinish call, views shown in an earlier cycle stay visible. codeError
 * is not cleared by updateStart, so it carries over until it is replaced.
 */
package ng.jiji.app.pages.settings.confirm_phone;

import android.view.View;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.fields.inputs.TextInputView;
import ng.jiji.views.layouts.FormLayout;

/**
 * Controls the UI of the phone confirmation screen.
 */
class ConfirmPhoneViewBinder {

	private FormLayout header;
	private TextView actionButton;
	private TextView details;
	private TextInputView smsCodeView;
	private TextView retryButton;
	private View postAdSuccessBlock;
	private CharSequence codeError;

	/**
	 * These are set during one cycle, reset by updateStart and read by updateFinish.
	 */
	private boolean showButton, showRetry, showAdPostedBlock, showSmsField;

	ConfirmPhoneViewBinder(View screen, View.OnClickListener clickListener) {
		header = screen.findViewById(R.id.form_header);
		actionButton = screen.findViewById(R.id.action_button);
		actionButton.setOnClickListener(clickListener);
		retryButton = screen.findViewById(R.id.retry_button);
		retryButton.setOnClickListener(clickListener);
		details = screen.findViewById(R.id.details);
		smsCodeView = screen.findViewById(R.id.sms_code);
		postAdSuccessBlock = screen.findViewById(R.id.post_ad_success_block);
	}

	void updateStart() {
		showSmsField = false;
		showRetry = false;
		showButton = false;
		showAdPostedBlock = false;
	}

	/**
	 * Only hides views; views that are needed were already made visible by this cycle's calls.
	 */
	void updateFinish() {
		if(!showAdPostedBlock) {
			postAdSuccessBlock.setVisibility(View.GONE);
		}

		if(!showRetry) {
			retryButton.setVisibility(View.GONE);
		}

		if(!showButton) {
			actionButton.setVisibility(View.GONE);
		}

		// Checks the current visibility so setHidden runs only on a change, as smsField does for
		// showing.
		if(!showSmsField && smsCodeView.getVisibility() == View.VISIBLE) {
			smsCodeView.setHidden(true);
		}
		if(showSmsField) {
			// An error stored by smsCodeError is applied here; a null error resets the field to
			// ValueState.UNKNOWN.
			if(codeError != null) {
				smsCodeView.showError(codeError);
			} else {
				smsCodeView.showFieldState(ValueState.UNKNOWN);
			}
		}
	}

	void retry(int textResId) {
		final CharSequence textStr = retryButton.getContext().getString(textResId);
		retry(true, textStr);
	}

	void retry(boolean isEnabled, CharSequence text) {
		showRetry = true;
		retryButton.setVisibility(View.VISIBLE);
		retryButton.setEnabled(isEnabled);
		// A null text keeps the current label.
		if(text != null) {
			retryButton.setText(text);
		}
	}

	void button(boolean enabled, int textResId) {
		CharSequence str = actionButton.getContext().getString(textResId);
		button(enabled, str);
	}

	private void button(boolean enabled, CharSequence textStr) {
		showButton = true;
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setEnabled(enabled);
		if(textStr != null) {
			actionButton.setText(textStr);
		}
	}

	void button(int textResId) {
		button(true, textResId);
	}

	void smsField() {
		showSmsField = true;

		boolean isVisible = smsCodeView.getVisibility() == View.VISIBLE;
		if(isVisible != showSmsField) {
			smsCodeView.setHidden(!showSmsField);
		}
	}

	/**
	 * Stores the error without showing it; updateFinish shows it if smsField was called in that
	 * cycle.
	 */
	void smsCodeError(CharSequence text) {
		codeError = text;
	}

	void showSmsCodeError(CharSequence text) {
		codeError = text;
		smsCodeView.showError(text);
	}

	void adPostedBlock() {
		this.showAdPostedBlock = true;
		postAdSuccessBlock.setVisibility( View.VISIBLE);
	}

	void details(int formatResId, Object...args) {
		details(details.getContext().getString(formatResId), args);
	}

	void details(String format, Object...args) {
		details.setText(TextUtils.htmlFormat(format, args));
	}

	IFieldView getSmsCodeView() { return smsCodeView; }

	/**
	 * Changes only the label, not visibility or enabled state.
	 */
	void showRetryTime(CharSequence text) {
		retryButton.setText(text);
	}
	FormLayout getHeader() {
		return header;
	}
}
