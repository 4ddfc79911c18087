package ng.jiji.app.pages.profile_new;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.advert.AdvertArea;

/** The profile area's tests' shared steps: the app's own sign-in, opening a page, reading its texts. */
public final class ProfileArea {

    private ProfileArea() {
    }

    /** Starts the app and signs in the way the sign-in page does: login, then the session check. */
    public static JijiActivity signedIn(String login, String password) {
        return AdvertArea.signedIn(login, password);
    }

    /**
     * Another user's action on the backend, as their app would send it: signs them in, then sends
     * the request with their session cookies. Returns the answer's body.
     */
    public static String asUser(ApiServer server, String login, String password, String method, String path, String json)
            throws Exception {
        HttpURLConnection c = send(server, null, "POST", "/api/v1/profile/login",
                "{\"email\":\"" + login + "\",\"password\":\"" + password + "\"}");
        StringBuilder cookies = new StringBuilder();
        for (String cookie : c.getHeaderFields().get("Set-Cookie")) {
            cookies.append(cookies.length() > 0 ? "; " : "").append(cookie.split(";")[0]);
        }
        return read(send(server, cookies.toString(), method, path, json));
    }

    private static HttpURLConnection send(ApiServer server, String cookies, String method, String path, String json)
            throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setRequestMethod(method);
        if (cookies != null) {
            c.setRequestProperty("Cookie", cookies);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        c.getResponseCode();
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toString("UTF-8");
    }

    public static BasePage open(JijiActivity activity, PageRequest request) {
        activity.getRouter().open(request);
        AppStart.idle(1500);
        return AppStart.currentPage(activity);
    }

    /** The first visible view under root that shows exactly this text, else null. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the text shown (the row or button that holds it). */
    public static void tap(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not shown in:\n" + texts(root));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppStart.idle(1500);
    }

    /** Every text the view tree shows (visible views only), joined by newlines. */
    public static String texts(View view) {
        return AdvertArea.texts(view);
    }
}
