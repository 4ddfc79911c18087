package ng.jiji.app.pages.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import ng.jiji.app.AppStart;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.managers.ProfileManager;
import ng.jiji.app.pages.auth_dialog.SignInDialog;
import ng.jiji.utils.interfaces.Status;

import static ng.jiji.app.pages.auth.AuthScreens.click;
import static ng.jiji.app.pages.auth.AuthScreens.open;
import static ng.jiji.app.pages.auth.AuthScreens.shown;
import static ng.jiji.app.pages.auth.AuthScreens.type;
import static ng.jiji.app.pages.auth.AuthScreens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends SignedOutStart {

    @Test
    public void signUpThenSignInLeavesTheAppSignedIn() {
        View form = open(activity, RequestBuilder.makeRegister(null)).getView();
        type(form, "First name", "Bola");
        type(form, "Last name", "Ade");
        type(form, "email@", "bola@example.com");
        type(form, "Phone", "08051112222");
        type(form, "Password", "bolapass");
        click(form, R.id.submit);
        assertTrue(shown(activity), waitFor(() -> JijiApp.app().getProfileManager().hasProfile()));
        int id = accounts.user("bola@example.com").get("user_id").getAsInt();
        assertEquals(id, JijiApp.app().getProfileManager().getJijiUserId());

        signOut();
        assertFalse(JijiApp.app().getProfileManager().hasProfile());
        AuthScreens.signIn(activity, "bola@example.com", "bolapass");
        assertEquals(id, JijiApp.app().getProfileManager().getJijiUserId());
    }

    @Test
    public void aWrongPasswordShowsTheBackendsError() {
        View form = open(activity, RequestBuilder.makeEmailAuthorization(null)).getView();
        type(form, "E-mail or phone", "ada@example.com");
        type(form, "Password", "wrong-one");
        click(form, R.id.submit);
        assertTrue(shown(activity).contains("Wrong email, phone or password"));
        assertFalse(JijiApp.app().getProfileManager().hasProfile());
    }

    @Test
    public void theSessionIsKeptAfterSignInAndClearedAfterSignOut() {
        AuthScreens.signIn(activity, "ada@example.com", "secret1");
        int id = accounts.user("ada@example.com").get("user_id").getAsInt();
        // kept: a fresh start reads the stored profile, and the backend still knows the session
        assertEquals(id, new ProfileManager(activity.getApplicationContext()).getJijiUserId());
        assertEquals(Status.S_OK, profileStatus());

        signOut();
        assertFalse(new ProfileManager(activity.getApplicationContext()).hasProfile());
        assertEquals(Status.S_UNAUTHORIZED, profileStatus());
    }

    @Test
    public void theSignInDialogOfTheProfileTabSignsInAndOpensTheProfile() {
        activity.findViewById(R.id.tab_user).performClick();
        AppStart.idle(500);
        SignInDialog dialog = (SignInDialog) activity.getSupportFragmentManager().findFragmentByTag("auth");
        assertTrue(dialog.isShownAndDisplayed());
        click(dialog.getView(), R.id.email_login);
        View form = AppStart.currentPage(activity).getView();
        type(form, "E-mail or phone", "ada@example.com");
        type(form, "Password", "secret1");
        click(form, R.id.submit);
        assertTrue(waitFor(() -> JijiApp.app().getProfileManager().hasProfile()));
        assertEquals(R.layout.fragment_profile_home, AppStart.currentPage(activity).request.layout);
    }

    private void signOut() {
        View list = open(activity, RequestBuilder.makeSettingsList()).getView();
        click(list, R.id.logout);
        waitFor(() -> !JijiApp.app().getProfileManager().hasProfile());
    }

    private Status profileStatus() {
        AtomicReference<Status> got = new AtomicReference<>();
        JijiApp.app().getApi().profileGet((result, status) -> got.set(status));
        waitFor(() -> got.get() != null);
        assertNotNull(got.get());
        return got.get();
    }
}
