package ng.jiji.app.pages.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.fields.DefaultFieldViewFactory;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-in with an e-mail address or phone number and a password. Once the server accepts them, the
 * session's profile is loaded and the page that asked for the sign-in opens.
 */
public class ProfileSignInPage extends BaseAuthPage {

    private final List<BaseFormField<?>> fields = new ArrayList<>();

    public ProfileSignInPage() {
        layout = R.layout.fragment_signin_new;
    }

    protected List<ProfileFieldType> getFieldTypes() {
        return Arrays.asList(ProfileFieldType.USER_LOGIN, ProfileFieldType.PASSWORD);
    }

    protected void sendForm(JSONObject data, OnFinish finish) {
        new ProfileAuthGateway().profileLoginWithEmailOrPhone(data, finish);
    }

    @Override
    protected String getPreferredAuthType() {
        return "email";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logEvent(getPageName().toLowerCase() + "_screen");

        ProfileFieldsFactory factory = new ProfileFieldsFactory(getApplicationContext());
        fields.clear();
        for (ProfileFieldType type : getFieldTypes()) {
            fields.add(factory.createField(type));
        }
        LinearLayout form = view.findViewById(R.id.form_fields);
        for (View fieldView : new DefaultFieldViewFactory(getContext()).createAndBindFieldViews(fields)) {
            form.addView(fieldView);
        }
        view.findViewById(R.id.submit).setOnClickListener(this);
        bindLinks(view);
    }

    protected void bindLinks(View view) {
        view.findViewById(R.id.forgot_password).setOnClickListener(this);
        view.findViewById(R.id.sign_up).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit) {
            submit();
        } else if (id == R.id.forgot_password) {
            open(RequestBuilder.makeForgotPassword());
        } else if (id == R.id.sign_up) {
            open(RequestBuilder.makeRegister(getRedirectRequest()));
        } else {
            super.onClick(v);
        }
    }

    private void submit() {
        JSONObject data = new JSONObject();
        boolean valid = true;
        for (BaseFormField<?> field : fields) {
            // every field shows its own error, so all of them are checked
            if (!field.validateValue()) {
                valid = false;
            }
            try {
                data.put(field.getName(), ((InputStringField<?>) field).getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!valid) {
            return;
        }
        logEvent(getPageName().toLowerCase() + "_submit");
        callbacks.progressShow(R.string.sending_request);
        sendForm(data, (result, status) -> {
            if (isFinishing()) {
                return;
            }
            callbacks.progressHide();
            if (status == Status.S_OK) {
                logEvent(getPageName().toLowerCase() + "_success");
                JijiApp.app().getProfileManager().checkSession(callbacks,
                        callbacks.getRouter().getPageRedirectApiCallback(getRedirectRequest()));
            } else if (!showServerErrors(status, result)) {
                handleError(status, result);
            }
        });
    }

    /**
     * Shows the errors the server gave per field under those fields, or else its message. False
     * when the answer holds neither.
     */
    private boolean showServerErrors(Status status, JSONObject result) {
        if (status != Status.S_ERROR || result == null) {
            return false;
        }
        JSONObject fieldErrors = result.optJSONObject("result");
        if (fieldErrors != null) {
            Map<String, CharSequence> errors = new HashMap<>();
            for (BaseFormField<?> field : fields) {
                JSONArray messages = fieldErrors.optJSONArray(field.getName());
                if (messages != null && messages.length() > 0) {
                    errors.put(field.getName(), messages.optString(0));
                }
            }
            boolean shown = false;
            for (BaseFormField<?> field : fields) {
                shown |= field.readValidationError(errors);
            }
            if (shown) {
                return true;
            }
        }
        String message = JSON.optString(result, "message", null);
        if (message == null) {
            return false;
        }
        showInstantMessage(2000, message);
        return true;
    }

    @Override
    public String getPageName() {
        return "Login";
    }

    @Override
    protected CharSequence getTitle() {
        return "Sign in";
    }
}
