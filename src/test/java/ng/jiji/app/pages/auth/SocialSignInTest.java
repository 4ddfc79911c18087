package ng.jiji.app.pages.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.FacebookAnswer;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import ng.jiji.app.AppStart;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.auth_dialog.SignInDialog;

import static ng.jiji.app.pages.auth.AuthScreens.click;
import static ng.jiji.app.pages.auth.AuthScreens.shown;
import static ng.jiji.app.pages.auth.AuthScreens.waitFor;

/**
 * Sign-in through Google and Facebook from the sign-in dialog. The served SDKs start their own
 * sign-in activity; the test answers for it with the account's token, which the backend stand-in
 * takes as the e-mail it names.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest extends SignedOutStart {

    private static final String ADA = "ada@example.com";

    private Intent chooseInDialog(int button) {
        activity.findViewById(R.id.tab_user).performClick();
        AppStart.idle(500);
        SignInDialog dialog = (SignInDialog) activity.getSupportFragmentManager().findFragmentByTag("auth");
        click(dialog.getView(), button);
        return Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void assertSignedInOnTheProfile(String flag) {
        assertTrue(shown(activity), waitFor(() -> JijiApp.app().getProfileManager().hasProfile()));
        assertEquals(accounts.user(ADA).get("user_id").getAsInt(), JijiApp.app().getProfileManager().getJijiUserId());
        assertTrue(accounts.user(ADA).get(flag).getAsBoolean());
        assertTrue(waitFor(() -> AppStart.currentPage(activity).request.layout == R.layout.fragment_profile_home));
    }

    @Test
    public void googleSignInFromTheDialogSignsInAndOpensTheProfile() throws Exception {
        Intent started = chooseInDialog(R.id.gplus_login);
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"1001\",\"tokenId\":\"" + ADA + "\",\"email\":\"" + ADA
                + "\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"grantedScopes\":[\"email\"],\"obfuscatedIdentifier\":\"1001\"}");
        Intent answer = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        Shadows.shadowOf(activity).receiveResult(started, Activity.RESULT_OK, answer);
        assertSignedInOnTheProfile("has_google_auth");
    }

    @Test
    public void facebookSignInFromTheDialogSignsInAndOpensTheProfile() {
        Intent started = chooseInDialog(R.id.fb_login);
        Shadows.shadowOf(activity).receiveResult(started, Activity.RESULT_OK, FacebookAnswer.signedIn(started, ADA));
        assertSignedInOnTheProfile("has_facebook_auth");
    }

    @Test
    public void aFacebookAccountWithoutAnEmailIsAskedForOne() {
        Intent started = chooseInDialog(R.id.fb_login);
        Shadows.shadowOf(activity).receiveResult(started, Activity.RESULT_OK, FacebookAnswer.signedIn(started, "fb-token-77"));
        AppStart.idle(1500);
        Dialog asked = ShadowDialog.getLatestDialog();
        EditText email = asked.findViewById(R.id.email);
        email.setText("bola");
        click(asked.findViewById(R.id.save_phone).getRootView(), R.id.save_phone);
        assertTrue(asked.isShowing());
        assertEquals("Enter a valid e-mail", email.getHint().toString());

        email.setText("bola@example.com");
        click(asked.findViewById(R.id.save_phone).getRootView(), R.id.save_phone);
        assertTrue(waitFor(() -> JijiApp.app().getProfileManager().hasProfile()));
        assertEquals(accounts.user("bola@example.com").get("user_id").getAsInt(), JijiApp.app().getProfileManager().getJijiUserId());
    }

    @Test
    public void theSocialSettingsLinkAndUnlinkFacebook() {
        AuthScreens.signIn(activity, ADA, "secret1");
        View page = AuthScreens.open(activity, RequestBuilder.makeSocialSettings()).getView();
        TextView facebook = page.findViewById(R.id.fb_login);
        assertEquals("Connect Facebook", facebook.getText().toString());
        click(page, R.id.fb_login);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(started, Activity.RESULT_OK, FacebookAnswer.signedIn(started, ADA));
        assertTrue(waitFor(() -> accounts.user(ADA).get("has_facebook_auth").getAsBoolean()));
        assertTrue(waitFor(() -> facebook.getText().toString().equals("Disconnect Facebook")));

        click(page, R.id.fb_login);
        assertFalse(accounts.user(ADA).get("has_facebook_auth").getAsBoolean());
        assertTrue(waitFor(() -> facebook.getText().toString().equals("Connect Facebook")));
    }
}
