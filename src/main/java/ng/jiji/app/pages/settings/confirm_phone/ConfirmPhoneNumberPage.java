/*
 * Android page that shows phone-number confirmation as the view for ConfirmPhonePresenter. The
 * presenter is created in onCreate, and in onViewCreated it receives the navigation request and
 * any saved state before present() runs, so the view binder exists before the presenter pushes
 * state into it. The presenter reports each step as a PhoneConfirmState plus remaining-time text,
 * which showState and showTimer turn into button, retry, SMS field and details content. Button
 * clicks go back to the presenter, and leaving opens the profile home with history cleared.
 */
package ng.jiji.app.pages.settings.confirm_phone;

import android.os.Bundle;
import android.view.View;

import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.windows.dialogs.RequestManagerHelpDialog;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.utils.collections.Sets;

public class ConfirmPhoneNumberPage extends BasePage implements IConfirmPhoneView
{
    /**
     * Created in onCreate, so it exists before onViewCreated, onResume and onSaveInstanceState use
     * it.
     */
    private ConfirmPhonePresenter presenter;
    /**
     * Rebuilt each time the view is created; every UI update below goes through it, so those calls
     * need onViewCreated to have run.
     */
    private ConfirmPhoneViewBinder ui;

    /**
     * Last number passed to showPhone, used in the details templates and the help-request
     * description; null until the presenter calls showPhone.
     */
    private String phone;

    public ConfirmPhoneNumberPage()
    {
        layout = R.layout.fragment_confirm_phone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        presenter = new ConfirmPhonePresenter(this);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        ui = new ConfirmPhoneViewBinder(v, this);
        callbacks.setupHideKeyboardOnTouchOutside(ui.getHeader());

        // Initial data is set before present() because rendering reads it; savedInstanceState is
        // null on a fresh start.
        presenter.setInitialData(request, savedInstanceState);
        presenter.present();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        presenter.onViewResumed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The presenter writes its temporary state before the superclass saves, so it goes into
        // the bundle later handed back to setInitialData.
        presenter.saveTempState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected Set<Integer> getTopBarButtons()
    {
        return Sets.newHashSet(R.id.title);
    }

    @Override
    protected CharSequence getTitle()
    {
        // The title is a literal, unlike the resource strings used for the rest of the page text.
        return "Confirm phone number";
    }

    @Override
    public void attachFields(InputStringField<?> pin2Field)
    {
        // Binds the presenter's field to the SMS code input from the view binder.
        pin2Field.attachView(ui.getSmsCodeView());
    }

    @Override
    public void showPhone(String phone)
    {
        this.phone = phone;
    }

    @Override
    public void showTimer(PhoneConfirmState state, String remainingTime)
    {
        // With no remaining time a retry label is shown instead: the failed-call retry while
        // CALLING, the plain retry in every other state. With remainingTime "0:45", any state
        // shows retry_time_tmpl filled with "0:45".
        switch (state)
        {
            case CALLING: {
                if(remainingTime == null) {
                    ui.showRetryTime(getString(R.string.failed_to_call_retry));
                } else {
                    ui.showRetryTime(getString(R.string.retry_time_tmpl, remainingTime));
                }
                break;
            }
            default:
                if (remainingTime == null) {
                    ui.showRetryTime(getString(R.string.retry));
                } else {
                    ui.showRetryTime(getString(R.string.retry_time_tmpl, remainingTime));
                }
                break;
        }
    }

    @Override
    public void showState(PhoneConfirmState state)
    {
        // INVALID_SMS_CODE_AGAIN leaves the current layout untouched, since the method returns
        // before updateStart.
        if(state == PhoneConfirmState.INVALID_SMS_CODE_AGAIN)
            return;

        // Each case sets only the parts of the layout it uses between updateStart and
        // updateFinish.
        ui.updateStart();

        switch (state)
        {
            case ENTER_SMS_CODE:
                ui.retry(false, getString(R.string.retry));
                ui.button(R.string.verify_sms_code);
                ui.smsField();
                // The details templates take the stored phone, so showPhone needs to have been
                // called first for the number to appear.
                ui.details(R.string.sms_code_sent_tmpl, phone);
                break;
            case SMS_CONFIRMATION_FAILED_REQUEST_SMS:
                ui.button(R.string.continue_confirm_phone);
                ui.details(R.string.sms_confirm_failed_try_sms_again);
                break;
            case SMS_CONFIRMATION_FAILED_REQUEST_CALL:
                ui.button(R.string.continue_confirm_phone);
                ui.details(R.string.sms_code_failed_try_phone_call);
                break;
            // Only the details text is set for this state; no button, retry or SMS field.
            case CALL_LIMIT_REACHED:
                ui.details(R.string.confirmation_calls_limit_reached);
                break;
            case CONFIRM_SUCCESS:
                ui.button(R.string.go_to_profile);
                ui.details(R.string.confirmed_phone);
                break;
            case ENTER_SMS_CODE_OR_RETRY:
                ui.retry(R.string.retry);
                ui.button(R.string.verify_sms_code);
                ui.smsField();
                ui.details(R.string.sms_code_sent_tmpl, phone);
                break;
            case INVALID_SMS_CODE_AGAIN_OR_RETRY:
                ui.retry(R.string.retry);
                ui.button(R.string.verify_sms_code);
                ui.smsField();
                ui.smsCodeError(getString(R.string.sms_code_invalid_retry));
                ui.details(R.string.sms_code_sent_tmpl, phone);
                break;
            case CALL_FAILED_RETRY:
                ui.retry(R.string.failed_to_call_retry);
                ui.details(R.string.failed_to_call_you);
                break;
            // Same SMS-confirmation prompt as CONFIRM_BY_SMS_START, with the ad-posted block
            // added.
            case CONFIRM_BY_SMS_AFTER_POST_AD:
                ui.adPostedBlock();
                ui.button(R.string.confirm_by_sms);
                ui.details(R.string.phone_not_confirmed_details_tmpl, phone);
                break;
            case CONFIRM_BY_SMS_START:
                ui.button(R.string.confirm_by_sms);
                ui.details(R.string.phone_not_confirmed_details_tmpl, phone);
                break;
            case CONFIRM_BY_CALL_START:
                ui.button(R.string.confirm_by_call);
                ui.details(R.string.phone_not_confirmed_details_tmpl, phone);
                break;
            case CALLING:
                ui.retry(false, getString(R.string.failed_to_call_retry));
                ui.details(R.string.we_are_calling_you_tmpl, phone);
                break;
            case INVALID_SMS_CODE_AGAIN:
                ui.retry(false, getString(R.string.retry));
                ui.button(R.string.verify_sms_code);
                ui.smsField();
                ui.smsCodeError(getString(R.string.sms_code_invalid));
                ui.details(R.string.sms_code_sent_tmpl, phone);
                break;
        }

        ui.updateFinish();
    }

    @Override
    public void showError(CharSequence error)
    {
        // Errors appear on the SMS code field, not in the details text.
        ui.showSmsCodeError(error);
    }

    @Override
    public void leavePage() {
        getRouter().openWithAnim(
                RequestBuilder.makeProfileHome(),
                NavigationParams.CLEAR_HISTORY()
        );
    }

    @Override
    public void requestManagersHelp() {
        // The dialog returns the request it builds to the presenter, and its description embeds
        // the stored phone number.
        new RequestManagerHelpDialog(
                getContext(),
                request -> presenter.sendManagersHelpRequest(request)
        ).withDescription("Phone number " + phone + " confirmation")
        .withReason(RequestManagerHelpDialog.RequestHelpReason.PROFILE_SETTINGS)
        .show();
    }

    @Override
    public void showSuccessMessage(String message) {
        // Success text goes into the details line, not the SMS code error.
        ui.details(message);
    }

    @Override
    public void setLoadingState(boolean isLoading) {
        // Shows the host's progress indicator with the loading label while true and hides it
        // otherwise.
        if(isLoading)
            callbacks.progressShow(R.string.loading);
        else
            callbacks.progressHide();
    }

    @Override
    public void onClick(View v) {
        // Only the action and retry buttons go to the presenter; any other id falls through to
        // BasePage.
        int id = v.getId();
        if (id == R.id.action_button) {
            presenter.actionButtonClicked();
        } else if (id == R.id.retry_button) {
            presenter.retryButtonClicked();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }

    @Override
    public String getPageName()
    {
        return "ConfirmPhone";
    }
}
