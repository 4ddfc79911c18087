/*
 * Contract the change-password presenter drives: progress display, binding the three password
 * fields, hiding the current-password input, showing success, scrolling to invalid fields and
 * opening password recovery.
 */
package ng.jiji.app.pages.settings.change_password;

import java.util.List;

import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.fields.fields.InputStringField;

interface IChangePasswordView extends IBasePageView {

	void showProgress(int stringId);
	void hideProgress();

	void hideOldPassword();

	void showFields(InputStringField<?> oldPassword,
					InputStringField<?> newPassword,
					InputStringField<?> retypePassword);

	void showPasswordChanged(CharSequence message);

	void showInvalidFields(List<InputStringField<?>> validationErrors);

	void openForgotPassword();

}
