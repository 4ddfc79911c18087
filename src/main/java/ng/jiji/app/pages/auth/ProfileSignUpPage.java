package ng.jiji.app.pages.auth;

import android.view.View;

import java.util.Arrays;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.networking.base.OnFinish;

import org.json.JSONObject;

/**
 * Registration with name, e-mail, phone and password. The account is signed in as it is made, so
 * the rest follows sign-in.
 */
public class ProfileSignUpPage extends ProfileSignInPage {

    public ProfileSignUpPage() {
        layout = R.layout.fragment_signup_new;
    }

    @Override
    protected List<ProfileFieldType> getFieldTypes() {
        return Arrays.asList(ProfileFieldType.FIRST_NAME, ProfileFieldType.LAST_NAME,
                ProfileFieldType.EMAIL, ProfileFieldType.PHONE, ProfileFieldType.PASSWORD);
    }

    @Override
    protected void sendForm(JSONObject data, OnFinish finish) {
        new ProfileAuthGateway().profileRegisterByEmailOrPhone(data, finish);
    }

    @Override
    protected void bindLinks(View view) {
    }

    @Override
    public String getPageName() {
        return "Register";
    }

    @Override
    protected CharSequence getTitle() {
        return "Sign up";
    }
}
