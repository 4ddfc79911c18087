package ng.jiji.app.windows.dialogs;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import ng.jiji.app.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the phone number on which a manager should call the user back, and hands the help
 * request (phone, description, reason) to the callback.
 */
public class RequestManagerHelpDialog {

    public enum RequestHelpReason {
        PROFILE_SETTINGS("profile_settings");

        private final String slug;

        RequestHelpReason(String slug) {
            this.slug = slug;
        }
    }

    public interface IRequestHelpCallback {
        void onHelpRequested(JSONObject request);
    }

    private final Context context;
    private final IRequestHelpCallback callback;
    private String description;
    private RequestHelpReason reason;

    public RequestManagerHelpDialog(Context context, IRequestHelpCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public RequestManagerHelpDialog withDescription(String description) {
        this.description = description;
        return this;
    }

    public RequestManagerHelpDialog withReason(RequestHelpReason reason) {
        this.reason = reason;
        return this;
    }

    public void show() {
        EditText phone = new EditText(context);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.setHint(R.string.core_phone_number);
        new AlertDialog.Builder(context)
                .setTitle(R.string.core_request_manager_help)
                .setView(phone)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    String number = phone.getText().toString().trim();
                    if (number.isEmpty()) {
                        return;
                    }
                    JSONObject request = new JSONObject();
                    try {
                        request.put("phone", number);
                        if (description != null) {
                            request.put("description", description);
                        }
                        if (reason != null) {
                            request.put("reason", reason.slug);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onHelpRequested(request);
                })
                .show();
    }
}
