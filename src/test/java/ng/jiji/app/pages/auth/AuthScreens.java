package ng.jiji.app.pages.auth;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;

/** Shared steps of the sign-in and settings tests: open a page, type, click, read the screen. */
public final class AuthScreens {

    private AuthScreens() {
    }

    public static BasePage open(JijiActivity activity, PageRequest request) {
        activity.getRouter().open(request);
        AppStart.idle(1500);
        return AppStart.currentPage(activity);
    }

    /** The text field whose hint starts with the given words. */
    public static EditText field(View root, String hint) {
        EditText found = find(root, hint);
        if (found == null) {
            throw new AssertionError("no field '" + hint + "'");
        }
        return found;
    }

    private static EditText find(View v, String hint) {
        if (v instanceof EditText && v.isShown() && String.valueOf(((EditText) v).getHint()).startsWith(hint)) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((ViewGroup) v).getChildAt(i), hint);
                if (e != null) return e;
            }
        }
        return null;
    }

    public static void type(View root, String hint, String text) {
        field(root, hint).setText(text);
    }

    /** Clicks the view and lets the backend answer. */
    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        AppStart.idle(1500);
    }

    /** Every text shown: the activity's window and the latest dialog. */
    public static String shown(JijiActivity activity) {
        AppStart.idle(100);
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            AppStart.idle(100);
        }
        return condition.getAsBoolean();
    }

    /** Signs in through the app's sign-in page. */
    public static void signIn(JijiActivity activity, String login, String password) {
        View root = open(activity, RequestBuilder.makeEmailAuthorization(null)).getView();
        type(root, "E-mail or phone", login);
        type(root, "Password", password);
        click(root, ng.jiji.app.R.id.submit);
        if (!waitFor(() -> JijiApp.app().getProfileManager().hasProfile())) {
            throw new AssertionError("sign-in failed: " + shown(activity));
        }
    }
}
