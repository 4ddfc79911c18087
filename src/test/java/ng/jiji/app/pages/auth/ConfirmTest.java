package ng.jiji.app.pages.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ng.jiji.app.AppStart;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;

import static ng.jiji.app.pages.auth.AuthScreens.click;
import static ng.jiji.app.pages.auth.AuthScreens.open;
import static ng.jiji.app.pages.auth.AuthScreens.shown;
import static ng.jiji.app.pages.auth.AuthScreens.type;

@RunWith(RobolectricTestRunner.class)
public class ConfirmTest extends SignedOutStart {

    private static final String ADA = "ada@example.com";
    private static final String PHONE = "08031234567";

    @Test
    public void theConfirmEmailPageResendsTheLink() {
        accounts.user(ADA).addProperty("email_confirmed", false);
        AuthScreens.signIn(activity, ADA, "secret1");
        View page = open(activity, RequestBuilder.makeConfirmEmailAfterPostAd(1)).getView();
        assertTrue(shown(activity).contains("Your e-mail " + ADA + " is not confirmed"));
        click(page, R.id.resend);
        assertTrue(shown(activity), shown(activity).contains("A confirmation link was sent to " + ADA));
        assertFalse(page.findViewById(R.id.resend).isEnabled());
    }

    @Test
    public void theConfirmPhonePageSendsTheSmsCodeAndGoesOnToTheProfile() {
        accounts.user(ADA).addProperty("phone_confirmed", false);
        AuthScreens.signIn(activity, ADA, "secret1");
        // Account settings offer to confirm the phone the backend names
        click(open(activity, RequestBuilder.makeAccountSettings()).getView(), R.id.confirm_phone);
        assertTrue(shown(activity), shown(activity).contains("Your phone number " + PHONE + " is not confirmed"));
        View page = AppStart.currentPage(activity).getView();
        click(page, R.id.action_button);
        String code = accounts.code(PHONE);
        assertTrue(shown(activity), code != null);

        type(page, "Enter the code", code.equals("0000") ? "1111" : "0000");
        click(page, R.id.action_button);
        assertTrue(shown(activity), shown(activity).contains("Wrong code"));
        assertFalse(accounts.user(ADA).get("phone_confirmed").getAsBoolean());

        type(page, "Enter the code", code);
        click(page, R.id.action_button);
        assertTrue(accounts.user(ADA).get("phone_confirmed").getAsBoolean());
        assertTrue(shown(activity), shown(activity).contains("Your phone number is confirmed"));
        click(page, R.id.action_button);
        assertEquals(R.layout.fragment_profile_home, AppStart.currentPage(activity).request.layout);
    }
}
