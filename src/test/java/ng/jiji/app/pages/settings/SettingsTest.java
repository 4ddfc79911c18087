package ng.jiji.app.pages.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import ng.jiji.app.AppStart;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.JijiApp;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.pages.auth.AuthScreens;
import ng.jiji.app.pages.auth.SignedOutStart;
import ng.jiji.app.pages.auth_dialog.SignInDialog;

import static ng.jiji.app.pages.auth.AuthScreens.click;
import static ng.jiji.app.pages.auth.AuthScreens.open;
import static ng.jiji.app.pages.auth.AuthScreens.shown;
import static ng.jiji.app.pages.auth.AuthScreens.type;
import static ng.jiji.app.pages.auth.AuthScreens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends SignedOutStart {

    private static final String ADA = "ada@example.com";

    @Test
    public void forgotPasswordSendsTheRequestAndTheCodeSetsTheNewPassword() {
        View page = open(activity, RequestBuilder.makeForgotPassword()).getView();
        type(page, "E-mail or phone", "08031234567");
        click(page, R.id.submit);
        String code = accounts.code("08031234567");
        assertNotNull("the backend got no request", code);
        assertTrue(page.findViewById(R.id.sms_code).isShown());

        type(page, "Code", code);
        type(page, "New password", "another1");
        click(page, R.id.submit);
        assertEquals("another1", accounts.user(ADA).get("password").getAsString());
    }

    @Test
    public void aChangedPasswordReachesTheBackendAndAWrongCurrentOneIsShown() {
        AuthScreens.signIn(activity, ADA, "secret1");
        View page = open(activity, RequestBuilder.makeSettingsChangePassword()).getView();
        type(page, "Enter your current", "not-mine");
        type(page, "Enter new", "newpass1");
        type(page, "Retype", "newpass1");
        click(page, R.id.change_password);
        assertTrue(shown(activity), shown(activity).contains("Wrong password"));
        assertEquals("secret1", accounts.user(ADA).get("password").getAsString());

        type(page, "Enter your current", "secret1");
        click(page, R.id.change_password);
        assertEquals("newpass1", accounts.user(ADA).get("password").getAsString());
    }

    @Test
    public void aChangedPhoneReachesTheBackend() {
        // signed out, the page opens without a profile
        assertTrue(open(activity, RequestBuilder.makePhoneSettings(null)).getView().findViewById(R.id.change_phone).isShown());
        AuthScreens.signIn(activity, ADA, "secret1");
        View page = open(activity, RequestBuilder.makePhoneSettings(null)).getView();
        click(page, R.id.change_phone);
        type(page, "New phone", "08091112233");
        click(page, R.id.main_action);
        // the page checks the call's status five seconds later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(shown(activity), waitFor(() -> "08091112233".equals(accounts.user(ADA).get("phone").getAsString())));
    }

    @Test
    public void aChangedCompanyNameReachesTheBackend() {
        AuthScreens.signIn(activity, ADA, "secret1");
        View page = open(activity, RequestBuilder.makeCompanySettings(null)).getView();
        assertFalse(shown(activity), shown(activity).contains("company_status"));
        type(page.findViewById(R.id.form_fields), "", "Ada Motors");
        click(page, R.id.save_settings);
        assertEquals("Ada Motors", accounts.settings(ADA).getAsJsonObject("company").get("name").getAsString());
        open(activity, RequestBuilder.makeCompanySettings(null));
        assertTrue(shown(activity), shown(activity).contains("Approved"));
    }

    @Test
    public void workingHoursReachTheBackendAndComeBack() {
        AuthScreens.signIn(activity, ADA, "secret1");
        View page = open(activity, RequestBuilder.makeCompanySettings(null)).getView();
        type(page.findViewById(R.id.form_fields), "", "Ada Motors");
        click(page, R.id.attr_min);
        ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        click(page, R.id.attr_max);
        ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(18, 0);
        ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        click(page, R.id.save_settings);
        assertEquals("09:30 AM - 06:00 PM", accounts.settings(ADA).getAsJsonObject("company").get("working_time").getAsString());

        page = open(activity, RequestBuilder.makeCompanySettings(null)).getView();
        assertEquals("09:30 am", ((TextView) page.findViewById(R.id.attr_min)).getText().toString().toLowerCase());
        assertEquals("06:00 pm", ((TextView) page.findViewById(R.id.attr_max)).getText().toString().toLowerCase());
    }

    @Test
    public void aChangedNameAndANewAvatarReachTheBackend() throws Exception {
        AuthScreens.signIn(activity, ADA, "secret1");
        View page = open(activity, RequestBuilder.makeAccountSettings()).getView();
        // no birthday, web site or avatar yet, and the phone is confirmed
        assertFalse(shown(activity), shown(activity).matches("(?s).*\\b(null|none)\\b.*"));
        assertFalse(page.findViewById(R.id.confirm_phone).isShown());
        ((TextView) page.findViewById(R.id.first_name)).setText("Adaeze");
        click(page, R.id.save);
        assertEquals("Adaeze", accounts.user(ADA).get("first_name").getAsString());

        // the photo picked is cropped by the app's crop screen, then uploaded
        File photo = AuthScreens.pickPicture(activity, page, R.id.profile_photo, "me.png");
        Intent crop = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", Uri.fromFile(photo)));
        assertTrue(shown(activity), waitFor(() -> !accounts.user(ADA).get("avatar_url").isJsonNull()));
    }

    @Test
    public void aSaveWithoutAProfileOrTheBackendSaysWhy() {
        // signed out, the page opens without a profile, and Save asks for the fields
        View signedOut = open(activity, RequestBuilder.makeAccountSettings()).getView();
        click(signedOut, R.id.save);
        assertTrue(shown(activity), shown(activity).contains("This field is required"));

        AuthScreens.signIn(activity, ADA, "secret1");
        View page = open(activity, RequestBuilder.makeAccountSettings()).getView();
        server.stop();
        click(page, R.id.save);
        assertTrue(shown(activity), waitFor(() -> shown(activity).contains("Connection error")));
    }

    @Test
    public void turningChatsOffReachesTheBackendAndARefusalPutsTheSwitchBack() {
        AuthScreens.signIn(activity, ADA, "secret1");
        View page = open(activity, RequestBuilder.makeManageChats()).getView();
        CompoundButton chats = page.findViewById(R.id.setting_switch);
        assertTrue(chats.isChecked());
        chats.performClick();
        AppStart.idle(1000);
        assertFalse(accounts.user(ADA).get("chat_enabled").getAsBoolean());
        assertFalse(JijiApp.app().getProfileManager().getProfile().isChatEnabled());

        server.stop();
        chats.performClick();
        assertTrue(waitFor(() -> !chats.isChecked()));
    }

    @Test
    public void aDeliveryAddressReachesTheBackend() {
        AuthScreens.signIn(activity, ADA, "secret1");
        View page = open(activity, RequestBuilder.makeDeliverySettings()).getView();
        ((TextView) page.findViewById(R.id.address)).setText("12 Allen Avenue, Ikeja");
        click(page, R.id.save);
        assertEquals("12 Allen Avenue, Ikeja", accounts.settings(ADA).getAsJsonObject("delivery").get("address").getAsString());
        assertTrue(accounts.settings(ADA).getAsJsonObject("delivery").get("can_delivery").getAsBoolean());
        assertEquals("Delivery is available for your ads", ((TextView) page.findViewById(R.id.textState)).getText().toString());
    }

    @Test
    public void notificationTogglesPersist() {
        AuthScreens.signIn(activity, ADA, "secret1");
        View page = open(activity, RequestBuilder.makeManageNotifications()).getView();
        toggle(page, "Offers and news");
        toggle(page, "Discounts");
        AppStart.idle(1000);
        JsonObject backend = accounts.settings(ADA).getAsJsonObject("notifications");
        assertTrue(backend.get("promotions").getAsBoolean());

        page = open(activity, RequestBuilder.makeSettingsList()).getView();
        page = open(activity, RequestBuilder.makeManageNotifications()).getView();
        assertTrue(find(page, "Offers and news").isChecked());
        assertFalse(find(page, "Discounts").isChecked());
    }

    @Test
    public void deletingTheAccountSendsTheReasonAndItsLinkSignsOut() throws Exception {
        AuthScreens.signIn(activity, ADA, "secret1");
        View page = open(activity, RequestBuilder.makeUserDeleteAccount()).getView();
        RadioGroup reasons = page.findViewById(R.id.reasons);
        reasons.check(reasons.getChildAt(1).getId());
        click(page, R.id.submit);
        JsonObject user = accounts.user(ADA);
        assertEquals(2, user.getAsJsonObject("delete_reason").get("reason_id").getAsInt());
        assertTrue(((TextView) page.findViewById(R.id.message)).getText().toString().startsWith("Open the link"));

        // the link of the mail deletes the account; the app's next call finds itself signed out
        String token = user.get("delete_token").getAsString();
        assertEquals(200, ((HttpURLConnection) new URL("http://" + ApiPrefs.DEBUG_HOST
                + "/api/v1/profile/delete/confirm/" + token).openConnection()).getResponseCode());
        activity.findViewById(R.id.tab_user).performClick();
        assertTrue(waitFor(() -> !JijiApp.app().getProfileManager().hasProfile()));
        assertTrue(((SignInDialog) activity.getSupportFragmentManager().findFragmentByTag("auth")).isShownAndDisplayed());
    }

    private void toggle(View page, String title) {
        find(page, title).performClick();
        AppStart.idle(300);
    }

    private static CompoundButton find(View v, String title) {
        if (v instanceof CompoundButton && title.contentEquals(((CompoundButton) v).getText())) {
            return (CompoundButton) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CompoundButton b = find(((ViewGroup) v).getChildAt(i), title);
                if (b != null) return b;
            }
        }
        return null;
    }
}
