package ng.jiji.app.pages.advert;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.auth.ProfileAuthGateway;
import ng.jiji.utils.interfaces.Status;

/** Shared steps of the advert area's tests: the seeded ids, the app's sign-in, opening a page, reading its texts. */
public final class AdvertArea {

    /** Seeded users and adverts of the backend stand-in (stubs/api-server/apiserver/Seed.java). */
    public static final int ADA = 1001, TUNDE = 1002, CAMRY = 1004, IPHONE = 1008;

    private AdvertArea() {
    }

    /** Starts the app and signs in the way the sign-in page does: login, then the session check. */
    public static JijiActivity signedIn(String login, String password) {
        JijiActivity activity = AppStart.launch(null);
        AtomicReference<Status> result = new AtomicReference<>();
        new ProfileAuthGateway().profileLoginWithEmailOrPhone(login, password, (data, status) ->
                JijiApp.app().getProfileManager().checkSession(activity, (d, s) -> result.set(s)));
        for (int i = 0; i < 200 && result.get() == null; i++) {
            AppStart.idle(50);
        }
        if (result.get() != Status.S_OK) {
            throw new AssertionError("sign-in failed: " + result.get());
        }
        return activity;
    }

    public static BasePage open(JijiActivity activity, PageRequest request) {
        activity.getRouter().open(request);
        AppStart.idle(2000);
        return AppStart.currentPage(activity);
    }

    /** Every text the view tree shows (visible views only), joined by newlines. */
    public static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join("\n", out);
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Lays the window out tall enough that a page's list binds all its rows, and returns its root. */
    public static View tall(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 12000);
        return root;
    }

    /** Clicks the view with the id, or the nearest clickable view holding it (on the tall layout of the window), then lets the app answer. */
    public static void click(android.app.Activity activity, int id) {
        View root = tall(activity);
        View v = root.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + root.getResources().getResourceEntryName(id) + " in\n" + texts(root));
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppStart.idle(1500);
    }

    /** Clicks the clickable view that holds the text (a dialog's row, a radio button...). */
    public static void clickText(View root, String text) {
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in\n" + texts(root));
        }
        while (!v.hasOnClickListeners() && !(v instanceof android.widget.CompoundButton) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppStart.idle(1000);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
