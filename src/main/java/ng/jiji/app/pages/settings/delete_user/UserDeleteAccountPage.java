package ng.jiji.app.pages.settings.delete_user;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks to delete the account, with a reason picked from the server's list. The server mails a link
 * that completes the deletion; the mail can be sent again.
 */
public class UserDeleteAccountPage extends BasePage {

    private static final IObjectParser<JSONObject> PARSER = (data, headers) -> new JSONObject(data);

    private RadioGroup reasons;
    private TextView message;
    private View resend;

    public UserDeleteAccountPage() {
        layout = R.layout.fragment_delete_account;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reasons = view.findViewById(R.id.reasons);
        message = view.findViewById(R.id.message);
        resend = view.findViewById(R.id.resend);
        resend.setVisibility(View.GONE);
        resend.setOnClickListener(this);
        view.findViewById(R.id.submit).setOnClickListener(this);
        JijiApp.app().getApi().getDeleteAccountReasons(PARSER, response -> {
            if (isFinishing() || !response.isSuccess()) return;
            showReasons(response.getResult().optJSONArray("reasons"));
        });
    }

    private void showReasons(JSONArray list) {
        reasons.removeAllViews();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject reason = list.optJSONObject(i);
            RadioButton button = new RadioButton(getContext());
            button.setId(reason.optInt("id"));
            button.setText(JSON.optString(reason, "name", ""));
            reasons.addView(button);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit) {
            JSONObject params = new JSONObject();
            try {
                if (reasons.getCheckedRadioButtonId() != View.NO_ID) {
                    params.put("reason_id", reasons.getCheckedRadioButtonId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callbacks.progressShow(R.string.sending_request);
            JijiApp.app().getApi().deleteAccount(params, PARSER, this::showResult);
        } else if (id == R.id.resend) {
            callbacks.progressShow(R.string.sending_request);
            JijiApp.app().getApi().deleteAccountResendEmail(PARSER, this::showResult);
        } else {
            super.onClick(v);
        }
    }

    private void showResult(NetworkResponse<JSONObject> response) {
        if (isFinishing()) return;
        callbacks.progressHide();
        if (response.isSuccess()) {
            message.setText(JSON.optString(response.getResult(), "message", ""));
            resend.setVisibility(View.VISIBLE);
        } else if (!handleError(response.getStatus(), response.getErrorBody())) {
            showInstantMessage(1000, R.string.unknown_error_retry_later);
        }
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
        return "DeleteAccount";
    }

    @Override
    protected CharSequence getTitle() {
        return "Delete account";
    }
}
