/*
 * Android page that shows the change-password form and hands all logic to its presenter. On view
 * creation it builds the presenter, restores saved field state, looks up its subviews and only
 * then asks the presenter to present. Clicks on the submit and forgot-password buttons go to the
 * presenter or to navigation. The presenter calls back to hide the current-password row, show the
 * success message, or scroll to the first invalid field.
 */
package ng.jiji.app.pages.settings.change_password;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.utils.collections.Sets;
import ng.jiji.views.fields.inputs.TextInputView;

public class UserSettingsChangePasswordPage extends BasePage implements IChangePasswordView {

	private ScrollView scrollView;
	private View formLayout;
	private TextView resultView;
	private View buttonsLayout;

	private View forgotPassword;

	private TextInputView oldPassword;
	private View oldPasswordLabel;
	private TextInputView newPassword;
	private TextInputView newPasswordRetype;

	private UserSettingsChangePasswordPresenter presenter;


	public UserSettingsChangePasswordPage() { layout = R.layout.fragment_user_settings_change_pw; }

	@Override
	protected Set<Integer> getTopBarButtons() {
		return Sets.newHashSet(R.id.title, R.id.back);
	}

	@Override
	public String getPageName() {
		return "PasswordSettings";
	}

	@Override
	protected CharSequence getTitle() {
		return "Change password";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		presenter = new UserSettingsChangePasswordPresenter(this);
		//noinspection ConstantConditions
		presenter.setInitialData(request, savedInstanceState);

		// present must run after this, because showFields attaches fields to the input views
		// looked up here; before it those view fields are still null.
		initSubviews(view);

		presenter.present();
	}

	private void initSubviews(View view) {
		scrollView = view.findViewById(R.id.scroll_view);
		formLayout = view.findViewById(R.id.form_layout);
		resultView = view.findViewById(R.id.details);
		buttonsLayout = view.findViewById(R.id.buttons_layout);

		forgotPassword = view.findViewById(R.id.forgot_password);
		forgotPassword.setOnClickListener(this);
		view.findViewById(R.id.change_password).setOnClickListener(this);

		oldPassword = view.findViewById(R.id.current_password);
		oldPasswordLabel = view.findViewById(R.id.old_password_label);

		newPassword = view.findViewById(R.id.new_password);
		newPasswordRetype = view.findViewById(R.id.new_password_retype);
	}

	@Override
	public void hideOldPassword() {
		oldPassword.setVisibility(View.GONE);
		oldPasswordLabel.setVisibility(View.GONE);
		forgotPassword.setVisibility(View.GONE);
	}

	@Override
	public void showFields(InputStringField<?> oldPassword,
						   InputStringField<?> newPassword,
						   InputStringField<?> retypePassword) {
		// Null once the presenter learns the current password is not required; the other two
		// fields are always passed.
		if (oldPassword != null) {
			oldPassword.attachView(this.oldPassword);
		}
		newPassword.attachView(this.newPassword);
		retypePassword.attachView(this.newPasswordRetype);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Field values are written to the bundle before the base class saves its own state.
		presenter.saveToState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected BarAppearance getBottomBarAppearance() { return BarAppearance.HIDDEN; }

	@Override
	public int getTopBarLayout() { return R.layout.menu_def_back; }

	@Override
	public void onClick(View sender) {

		// The keyboard is hidden before any click is handled, including clicks passed on to the
		// base page.
		callbacks.hideSoftKeyboard();

		switch (sender.getId()) {
			case R.id.change_password:
				presenter.changePassword();
				break;
			case R.id.forgot_password:
				openForgotPassword();
				break;
			default:
				super.onClick(sender);
				break;
		}
	}

	@Override
	public void showPasswordChanged(CharSequence msg) {
		// On success the result message replaces both the form and the buttons.
		resultView.setText(msg);
		resultView.setVisibility(View.VISIBLE);

		buttonsLayout.setVisibility(View.GONE);
		formLayout.setVisibility(View.GONE);
	}

	@Override
	public void showInvalidFields(List<InputStringField<?>> validationErrors) {

		// Only the first invalid field is scrolled to; its bound view is reached through withView
		// and must be an Android View.
		if (validationErrors.isEmpty()) { return; }

		validationErrors.get(0).withView(v -> {
			if (v instanceof View) {
				scrollIntoView((View)v);
			}
		});
	}

	private void scrollIntoView(View view) {
		try {
			// The view's top is relative to its parent, and the 20 px margin keeps a little space
			// above the field.
			int y = view.getTop() - 20;

			// If the view sits one container deeper than the scroll view's child, the parent's top
			// is added: a view top of 40 inside a parent at 300 gives y = 20 + 300 = 320.
			if (view.getParent().getParent() != scrollView) {
				y += ((View) view.getParent()).getTop();
			}

			scrollView.smoothScrollTo(0, y);
		} catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	public void openForgotPassword() {
		open(RequestBuilder.makeForgotPassword());
	}

	@Override
	public void showProgress(int messageId) {
		callbacks.progressShow(messageId);
	}

	@Override
	public void hideProgress() {
		callbacks.progressHide();
	}

}
