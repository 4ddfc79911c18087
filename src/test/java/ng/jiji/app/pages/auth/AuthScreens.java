package ng.jiji.app.pages.auth;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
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
    /** Taps the button that picks a picture, with storage granted, and returns a small PNG as the pick. */
    public static File pickPicture(JijiActivity activity, View page, int button, String name) throws Exception {
        Shadows.shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(page, button);
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        File picture = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppStart.idle(500);
        return picture;
    }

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
