/*
 * Tells the user their e-mail is unconfirmed and lets them ask for the confirmation mail again.
 * The resend button shows a progress indicator and calls the API. Its callback hides the progress
 * only while the host is still alive, stops if handleError deals with the status, and otherwise
 * disables the button and shows the server's message or a stock resent message.
 */
package ng.jiji.app.pages.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;

public class ConfirmEmailPage extends BasePage {

    private View resend;

    public ConfirmEmailPage() {
        layout = R.layout.fragment_confirm_email;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView email_message = (TextView) view.findViewById(R.id.email_message);
        try {
            String email = JijiApp.app().getProfileManager().getUnconfirmedEmail();
            // A null address becomes an empty string so the format call still gets an argument;
            // any failure building the text is printed and skipped.
            if (email == null) email = "";
            email_message.setText(TextUtils.html(String.format(getString(R.string.email_not_confirmed), email)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        resend = view.findViewById(R.id.resend);
        resend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.resend) {
            resendConfirmationEmail();
        } else {
            super.onClick(v);
        }
    }

    private void resendConfirmationEmail() {
        callbacks.progressShow(R.string.loading);

        JijiApp.app().getApi().resendEmail((result, status) -> {
            // The callback may arrive after the page is gone, so progress is hidden only while
            // callbacks exist and the host is not finishing.
            if (callbacks != null && !callbacks.isFinishing()) {
                try {
                    callbacks.progressHide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (handleError(status, result)) return;
            // A null result or a missing message field gives null, which selects the stock resent
            // string.
            showConfirmationEmailWasResend(result != null ? JSON.optString(result, "message", null) : null);
        });
    }

    private void showConfirmationEmailWasResend(String message) {
        // Disabling the button prevents another resend from this view.
        resend.setEnabled(false);
        if (message == null) {
            showInstantMessage(1000, R.string.confirmation_email_was_resent);
        } else {
            showInstantMessage(1000, message, new Object[] {});
        }
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(R.id.title);
    }

    @Override
    public String getPageName() {
        return "ConfirmEmail";
    }

    @Override
    protected CharSequence getTitle() {
        return "Confirm your E-mail";
    }

}
