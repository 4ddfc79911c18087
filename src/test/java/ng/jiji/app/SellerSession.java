package ng.jiji.app;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.auth.ProfileAuthGateway;

/** Test helper for the post-ad and premium tests: a signed-in start, page opening, screen text. */
public final class SellerSession {

    private SellerSession() {
    }

    /** The start, then the app's own sign-in request and session check, as its debug login does. */
    public static JijiActivity signedIn(String login, String password) {
        JijiActivity activity = AppStart.launch(null);
        new ProfileAuthGateway().profileLoginWithEmailOrPhone(login, password,
                (data, status) -> JijiApp.app().getProfileManager().checkSession(activity, null));
        AppStart.idle(2000);
        assertTrue("not signed in", JijiApp.app().getProfileManager().hasProfile());
        return activity;
    }

    public static BasePage open(JijiActivity activity, PageRequest request) {
        activity.getRouter().open(request);
        AppStart.idle(2500);
        return AppStart.currentPage(activity);
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> shownTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** The first view of the type under the root, depth first. */
    public static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the shown view with this text (a button), as the user does. */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + shownTexts(root));
        v.performClick();
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
