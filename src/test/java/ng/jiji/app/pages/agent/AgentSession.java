package ng.jiji.app.pages.agent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.pages.auth.ProfileAuthGateway;
import ng.jiji.utils.interfaces.Status;

/** The agents' tests start: the app started, then signed in as the seed's agent the sign-in page's way. */
final class AgentSession {

    private AgentSession() {
    }

    static JijiActivity signedInAgent() {
        JijiActivity activity = AppStart.launch(null);
        final Status[] login = new Status[1];
        new ProfileAuthGateway().profileLoginWithEmailOrPhone("agent@example.com", "secret3",
                (result, status) -> {
                    login[0] = status;
                    JijiApp.app().getProfileManager().checkSession(activity, null);
                });
        AppStart.idle(1500);
        if (login[0] != Status.S_OK || !JijiApp.app().getProfileManager().isAgent()) {
            throw new AssertionError("not signed in as an agent: " + login[0]);
        }
        return activity;
    }

    /** The texts of the visible TextViews under the view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            out.add(String.valueOf(((TextView) view).getText()));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Types the values into the form's text fields, in their order. */
    static void fill(View form, String... values) {
        List<EditText> edits = new ArrayList<>();
        collectEdits(form, edits);
        for (int i = 0; i < values.length; i++) edits.get(i).setText(values[i]);
    }

    private static void collectEdits(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectEdits(group.getChildAt(i), out);
        }
    }

    static View pageView(JijiActivity activity) {
        return AppStart.currentPage(activity).getView();
    }

    static int pageLayout(JijiActivity activity) {
        return activity.getRouter().currentRequest().layout;
    }

    static void tapHomeTab(JijiActivity activity) {
        activity.findViewById(R.id.tab_home).performClick();
        AppStart.idle(1500);
    }

    /** The companies tab, then the company's row: the company's page, as the row opens it. */
    static void openCompany(JijiActivity activity, String name) {
        tapHomeTab(activity);
        View row = withText(pageView(activity), name);
        while (row.getId() != R.id.item_company) row = (View) row.getParent();
        row.performClick();
        AppStart.idle(1500);
    }

    /** The first visible view under the view showing the text, or null. */
    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
