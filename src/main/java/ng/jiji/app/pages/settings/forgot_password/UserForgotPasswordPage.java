package ng.jiji.app.pages.settings.forgot_password;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * Restores a forgotten password in two steps: the e-mail address or phone number gets a code, then
 * the code and a new password set the password.
 */
public class UserForgotPasswordPage extends BasePage {

    private EditText login;
    private EditText code;
    private EditText newPassword;
    private TextView message;
    private boolean codeSent;

    public UserForgotPasswordPage() {
        layout = R.layout.fragment_user_forgot_password;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        login = view.findViewById(R.id.email);
        code = view.findViewById(R.id.sms_code);
        newPassword = view.findViewById(R.id.new_password);
        message = view.findViewById(R.id.message);
        view.findViewById(R.id.submit).setOnClickListener(this);
        if (JijiApp.app().getProfileManager().hasProfile()) {
            login.setText(JijiApp.app().getProfileManager().getProfile().getEmail(""));
        }
        showStep();
    }

    private void showStep() {
        code.setVisibility(codeSent ? View.VISIBLE : View.GONE);
        newPassword.setVisibility(codeSent ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            if (codeSent) {
                changePassword();
            } else {
                requestCode();
            }
        } else {
            super.onClick(v);
        }
    }

    private String loginValue() {
        return login.getText().toString().trim();
    }

    private void requestCode() {
        if (loginValue().isEmpty()) {
            login.setError(getString(R.string.field_required));
            return;
        }
        callbacks.progressShow(R.string.sending_request);
        JijiApp.app().getApi().profileForgotPasswordUnauth(JSON.strObj("email", loginValue()), (result, status) -> {
            if (onAnswer(result, status)) {
                codeSent = true;
                showStep();
            }
        });
    }

    private void changePassword() {
        if (code.getText().toString().trim().isEmpty()) {
            code.setError(getString(R.string.field_required));
            return;
        }
        if (newPassword.getText().length() < 6) {
            newPassword.setError(getString(R.string.password_too_short));
            return;
        }
        callbacks.progressShow(R.string.sending_request);
        JijiApp.app().getApi().profileChangePasswordBySMSCode(JSON.strObj(
                "email", loginValue(),
                "code", code.getText().toString().trim(),
                "password", newPassword.getText().toString()), (result, status) -> {
            if (onAnswer(result, status)) {
                back();
            }
        });
    }

    /**
     * Shows the server's message, or handles the error; true when the step succeeded.
     */
    private boolean onAnswer(JSONObject result, Status status) {
        if (isFinishing()) return false;
        callbacks.progressHide();
        String text = JSON.optString(result, "message", null);
        if (status == Status.S_OK) {
            if (text != null) {
                message.setText(text);
                showInstantMessage(2000, text);
            }
            return true;
        }
        if (status == Status.S_ERROR && text != null) {
            message.setText(text);
        } else {
            handleError(status, result);
        }
        return false;
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_def_back;
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(R.id.title, R.id.back);
    }

    @Override
    public String getPageName() {
        return "ForgotPassword";
    }

    @Override
    protected CharSequence getTitle() {
        return "Forgot password";
    }
}
