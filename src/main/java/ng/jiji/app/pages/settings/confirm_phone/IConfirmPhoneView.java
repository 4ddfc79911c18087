/*
 * Page view contract for phone confirmation: it shows the phone, timer, messages and
 * PhoneConfirmState, binds the SMS code field, sets loading, and leaves the page or requests
 * managers' help.
 */
package ng.jiji.app.pages.settings.confirm_phone;

import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.fields.fields.InputStringField;

public interface IConfirmPhoneView extends IBasePageView {

	void showPhone(String phone);

	void showTimer(PhoneConfirmState state, String timerText);

	void showSuccessMessage(String message);

	void showError(CharSequence message);

	void attachFields(InputStringField<?> smsCode);

	void showState(PhoneConfirmState viewState);

	void leavePage();

	void requestManagersHelp();

	void setLoadingState(boolean b);
}
