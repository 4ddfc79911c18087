package ng.jiji.app.pages.chat;

import java.util.concurrent.atomic.AtomicReference;

import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.pages.auth.ProfileAuthGateway;
import ng.jiji.utils.interfaces.Status;

/** The chat tests' start: the app launched against the backend stand-in and a user signed in the app's way. */
final class ChatJobs {

    static final String ADA = "ada@example.com";
    static final String TUNDE = "tunde@example.com";

    private ChatJobs() {
    }

    /** Launches the app and signs in with the login form's request, then the session check that follows it. */
    static JijiActivity signedIn(String login, String password) {
        JijiActivity activity = AppStart.launch(null);
        AtomicReference<Status> status = new AtomicReference<>();
        new ProfileAuthGateway().profileLoginWithEmailOrPhone(login, password, (data, s) -> status.set(s));
        await(status);
        if (status.get() != Status.S_OK) throw new AssertionError("sign-in failed: " + status.get());
        status.set(null);
        JijiApp.app().getProfileManager().checkSession(activity, (data, s) -> status.set(s));
        await(status);
        if (status.get() != Status.S_OK) throw new AssertionError("session check failed: " + status.get());
        return activity;
    }

    static void await(AtomicReference<?> ref) {
        for (int i = 0; i < 100 && ref.get() == null; i++) AppStart.idle(50);
    }
}
