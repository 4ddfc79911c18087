package ng.jiji.app.pages.auth_dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ng.jiji.app.JijiApp;
import ng.jiji.analytics.events.Event;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.UserAction;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;

/**
 * The sign-in choices shown over the current page: Google, Facebook, e-mail or phone sign-in, and
 * sign-up. Whichever is chosen leads back to the request that asked for the sign-in.
 */
public class SignInDialog extends DialogFragment implements View.OnClickListener {

    private PageRequest originRequest;
    private UserAction action;

    public static SignInDialog newInstance(PageRequest originRequest, UserAction action) {
        SignInDialog dialog = new SignInDialog();
        dialog.originRequest = originRequest;
        dialog.action = action;
        return dialog;
    }

    public boolean isShownAndDisplayed() {
        Dialog dialog = getDialog();
        return isAdded() && dialog != null && dialog.isShowing();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sign_in, container, false);
        view.findViewById(R.id.gplus_login).setOnClickListener(this);
        view.findViewById(R.id.fb_login).setOnClickListener(this);
        view.findViewById(R.id.email_login).setOnClickListener(this);
        view.findViewById(R.id.sign_up).setOnClickListener(this);
        log("login_dialog");
        return view;
    }

    private void log(String event) {
        JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent(event,
                action == null ? UserAction.LOGOUT.getSlug() : action.getSlug(), "dialog"));
    }

    @Override
    public void onClick(View v) {
        // the dialog is only shown by the main activity, which holds the navigation
        NavigateCallbacks callbacks = (NavigateCallbacks) requireActivity();
        int id = v.getId();
        if (id == R.id.gplus_login) {
            log("login_dialog_google");
            callbacks.getSocialNetworks().loginGPlus(originRequest);
        } else if (id == R.id.fb_login) {
            log("login_dialog_fb");
            callbacks.getSocialNetworks().loginFB(callbacks.getRouter().getPageRedirectApiCallback(originRequest), false);
        } else if (id == R.id.email_login) {
            log("login_dialog_open_login");
            callbacks.getRouter().open(RequestBuilder.makeEmailAuthorization(originRequest));
        } else if (id == R.id.sign_up) {
            log("login_dialog_open_reg");
            callbacks.getRouter().open(RequestBuilder.makeRegister(originRequest));
        }
        dismissAllowingStateLoss();
    }
}
