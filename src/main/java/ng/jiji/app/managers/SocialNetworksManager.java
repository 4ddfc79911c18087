/*
 * Drives Google Sign-In and Facebook Login for the host activity, both to log in and to link an
 * account to the current profile. The login and connect calls start the provider's screen and show
 * progress, and the Google ones keep the caller's redirect request in shared state. Google results
 * come back through the two result methods; Facebook results come back through the shared callback
 * manager to FacebookLoginResult. The provider token then goes to the backend, and on success the
 * profile session is checked before the redirect or callback runs. Facebook logins that return no
 * email ask the user for one and retry.
 */
package ng.jiji.app.managers;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.Set;

import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.pages.auth.ProfileAuthGateway;
import ng.jiji.app.utils.SystemAccounts;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class SocialNetworksManager {

    /**
     * Request codes for startActivityForResult; connect and sign-in use different values so their
     * results can be told apart.
     */
    public static final int GOOGLE_CONNECT_REQUEST_CODE  = 298;
    public static final int GOOGLE_SIGN_IN_REQUEST_CODE  = 299;

    private JijiActivity activity;
    private ProfileManager profileManager;

    /**
     * Created lazily by getFBCallbackManager and reused for every Facebook login, connect and
     * share callback registration.
     */
    private CallbackManager mFBCallbackManager;
    /**
     * Built once on first use by getGoogleApiClient and shared by sign-in, connect and sign-out.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Redirect target stored by loginGPlus or connectGPlus and read later by the result handlers.
     * A second start before the first result arrives overwrites it.
     */
    private PageRequest referal = null;

    /**
     * Creates the Facebook callback manager at once; the Google client is not built until the
     * first Google call.
     */
    public SocialNetworksManager(final JijiActivity activity) {
        getFBCallbackManager();

        this.activity = activity;
        this.profileManager = JijiApp.app().getProfileManager();
    }

    /**
     * Signs out of Google through the shared client, building the client first if needed; any
     * failure is only printed, not rethrown.
     */
    public void logoutGPlus() {
        try {
            Auth.GoogleSignInApi.signOut(
                    getGoogleApiClient()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ================= Auth and login with Google Plus =================

    public void loginGPlus(PageRequest referal) {
        // Stored before launching because the outcome arrives later in googlePlusLoginResult,
        // which needs it for the redirect.
        this.referal = referal;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(getGoogleApiClient());
        activity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
        // Progress is shown after the sign-in screen is launched, and googlePlusLoginResult hides
        // it before doing anything else.
        activity.progressShow(R.string.gplus_auth);
    }

    /**
     * Handles the sign-in result. On success the account's ID token goes to the backend; a status
     * of S_OK or S_USER_BLOCKED is passed to the router's redirect callback for the stored
     * referal, and any other status signs out of Google. On failure it shows the status text and
     * starts a resolution when one exists. A null result is ignored.
     */
    public void googlePlusLoginResult(GoogleSignInResult result) {
        try {
            // Hides the progress from loginGPlus whatever the result; errors here are swallowed so
            // the result is still processed.
            activity.progressHide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {

                JSONObject data = new JSONObject();
                try {
                    // A null ID token leaves the object without a "token" key, because org.json
                    // put with a null value removes the mapping; the request is still sent.
                    data.put("token", acct.getIdToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.progressShow(R.string.gplus_auth);

                authorizeUserByGoogleToken(data, (response, status) -> {
                    try {
                        activity.progressHide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A blocked user is routed like a success instead of being signed out.
                    if (status == Status.S_OK || status == Status.S_USER_BLOCKED){
                        activity.getRouter().getPageRedirectApiCallback(referal)
                                .onFinish(response, status);
                    } else {
                        logoutGPlus();
                    }
                });
            }
        } else if (result != null) {
            // Shows the status text before trying any recovery.
            activity.showInstantMessage(1000, result.getStatus().toString());

            if (result.getStatus().hasResolution()){
                try {
                    // Returns once a resolution is launched. The status-code check below runs only
                    // when there is no resolution or launching it threw.
                    result.getStatus().startResolutionForResult(activity, 714);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This status code is handed to the activity's Play Services error handling.
            if (result.getStatus().getStatusCode() == 12500) {
                activity.resolvePlayServicesErrors();
            }

        }
    }

    /**
     * Follows the same token path as googlePlusLoginResult, but attaches the Google account to the
     * current profile. Only S_OK redirects and every other status signs out; a failed or null
     * sign-in result only hides the progress.
     */
    public void googlePlusConnectResult(GoogleSignInResult result) {
        try {
            activity.progressHide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {

                JSONObject data = new JSONObject();
                try {
                    data.put("token", acct.getIdToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.progressShow(R.string.gplus_auth);

                connectUserByGoogleToken(data, (response, status) -> {
                    try {
                        activity.progressHide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (status == Status.S_OK){
                        activity.getRouter().getPageRedirectApiCallback(referal)
                                .onFinish(response, status);
                    } else {
                        logoutGPlus();
                    }
                });
            }
        }
    }

    /**
     * Logs in on the backend with the Google token. A non-null response with S_OK or
     * S_USER_BLOCKED hands the caller's callback to checkSession, so the caller receives the
     * session check's result. A null response becomes S_ERROR, and every other outcome calls back
     * with the original token data, not the response.
     */
    private void authorizeUserByGoogleToken(JSONObject tokenData, OnFinish callback){
        ProfileAuthGateway authGateway = new ProfileAuthGateway();
        authGateway.profileLoginWithGPlus(tokenData,
                (response1, status1) -> {
                    // Stops if the manager has no activity; the callback is then never called.
                    if (activity == null) return;
                    switch(status1){
                        case S_USER_BLOCKED:
                        case S_OK:
                            if (response1 != null) {
                                // Returns so the callback is not also called below with the token
                                // data.
                                JijiApp.app().getProfileManager().checkSession(activity, callback);
                                return;
                            } else {
                                status1 = Status.S_ERROR;
                                break;
                            }
                        default:
                            break;
                    }
                    callback.onFinish(tokenData, status1);
                });
    }

    private void connectUserByGoogleToken(JSONObject tokenData, OnFinish callback){
        // Attaches the Google account to the signed-in profile and sends the device's push token
        // with it.
        JijiApp.app().getApi().profileAttachGPlus(tokenData, JijiApp.app().getDeviceIDProvider().getPushToken(), (response1, status1) -> {
            if (activity != null && response1 != null && status1 == Status.S_OK) {

                // A response without a "status" field counts as success, and only the literal
                // "error" fails it. For example, {"status":"error","result":"Already linked"}
                // shows that text and reports S_ERROR with the response.
                String responseStatus = JSON.optString(response1, "status", "ok");
                if (responseStatus.equals("error")) {
                    status1 = Status.S_ERROR;

                    String message = JSON.optString(
                        response1,
                        "result",
                        "Can't connect Google account now"
                    );
                    try {
                        activity.showInstantMessage(1000, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // callback with an error
                    callback.onFinish(response1, status1);

                } else {
                    // On success the session is checked again and its result goes to the caller.
                    JijiApp.app().getProfileManager().checkSession(activity, callback);
                }

            } else {
                // A non-OK status, a null response or a missing activity returns the request data,
                // not the response.
                callback.onFinish(tokenData, status1);
            }
        });
    }

    // ===================== Auth with Facebook =======================

    private void authorizeUserByFacebookToken(JSONObject data, OnFinish onFinish) {
        // Logs in on the backend with the Facebook token. If the backend returns no email, it
        // hides progress, asks the user for one and calls itself again with the completed data.
        // Otherwise the session check's result reaches onFinish.
        ProfileAuthGateway authGateway = new ProfileAuthGateway();
        authGateway.profileLoginWithFacebook(data, (response, status) -> {
            if (activity != null && response!= null && status == Status.S_OK) {
                // Email counts as missing when the key is absent or JSON null, an empty string, or
                // the text "null".
                if (response.isNull("email") || JSON.optString(response, "email", "").isEmpty()
                        || JSON.optString(response, "email", "null").equals("null")) {

                    // we didn't get email, ask a user to enter it manually
                    try {
                        activity.progressHide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    requestEmail(data, (data1, status1) -> {
                        if (status1 == Status.S_OK) {
                            try {
                                // Progress is hidden while the dialog is open and shown again
                                // before the retry.
                                activity.progressShow(R.string.fb_auth);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Retries with the same data object, which requestEmail has filled
                            // with the typed email and a registration flag. If the backend again
                            // returns no email, the dialog opens again.
                            authorizeUserByFacebookToken(data1, onFinish);
                        } else {
                            // Dismissing or cancelling the dialog ends the login with S_ERROR and
                            // the original data.
                            onFinish.onFinish(data, Status.S_ERROR);
                        }
                    });

                } else {
                    // email is found, seems we're good on logging in
                    profileManager.checkSession(activity, onFinish);
                }
            } else {
                // A non-OK status, a null response or a missing activity passes the request data
                // back with the backend status unchanged.
                onFinish.onFinish(data, status);
            }
        });
    }

    /**
     * Starts a Facebook login asking for public_profile and email. The token from
     * FacebookLoginResult is tagged with registration=1 and sent through
     * authorizeUserByFacebookToken. The caller gets that call's response and status, and the
     * Facebook session is logged out unless the status is S_OK. With silently set, no progress
     * indicator is shown or hidden.
     */
    public void loginFB(OnFinish onFinish, boolean silently){
        if (!silently) {
            activity.progressShow(R.string.fb_auth);
        }

        prepareFBForLogin();

        // The callback is registered before logInWithReadPermissions so that it is in place when
        // the login result comes back through the callback manager.
        LoginManager.getInstance().registerCallback(
                getFBCallbackManager(),
                new FacebookLoginResult(this.activity,
                    (object, status) -> {

                        if (status == Status.S_OK) {

                            try {
                                object.put("registration", "1");
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            authorizeUserByFacebookToken(object, (response, status1) -> {

                                // hide on completion
                                if (!silently) {
                                    try {
                                        activity.progressHide();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // log out with failure
                                if (status1 != Status.S_OK) try {
                                    LoginManager.getInstance().logOut();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                onFinish.onFinish(response, status1);
                            });
                        } else {
                            // hide on failure
                            if (!silently) {
                                try {
                                    activity.progressHide();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }));

        LoginManager.getInstance().logInWithReadPermissions(
                activity,
                Arrays.asList("public_profile", "email")
        );
    }

    /**
     * Shows a dialog for entering an email. When save is pressed with a plausible address, it
     * writes "email" and "registration" into the given data object and calls finish with S_OK.
     * Closing the dialog any other way calls finish with S_ERROR through the dismiss listener.
     */
    private void requestEmail(JSONObject data, OnFinish finish) {

        final Dialog emailDialog = new Dialog(activity);
        emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set first so the back key, outside taps and the cancel button all report failure.
        emailDialog.setOnDismissListener(dialog -> finish.onFinish(data, Status.S_ERROR));

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_enter_email, null);
        emailDialog.setContentView(dialogView);

        final EditText emailText = dialogView.findViewById(R.id.email);
        emailText.setVisibility(View.VISIBLE);

        LinearLayout emails = dialogView.findViewById(R.id.emails);
        try {
            boolean hasEmails = false;
            // Offers the device accounts' emails as one-tap buttons; an entry gets a button only
            // if it is non-empty and contains "@".
            Set<String> systemEmails = SystemAccounts.getSystemEmails(activity);
            if (systemEmails != null) {
                for (String email : systemEmails) {
                    if (!email.isEmpty() && email.contains("@")) {
                        hasEmails = true;
                        View emailBlock = inflater.inflate(R.layout.block_email_button, emails, false);
                        Button emailButton = emailBlock.findViewById(R.id.email);
                        emailButton.setOnClickListener(v -> {
                            try {
                                // Tapping a button copies its address into the field, and the user
                                // still has to press save.
                                emailText.setText(((Button) v).getText());
                                activity.hideSoftKeyboard();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        emailButton.setText(email);
                        emailBlock.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        ));
                        emails.addView(emailBlock);
                    }
                }
            }
            // The list is hidden when no usable address was found or reading the accounts threw.
            if (!hasEmails) {
                emails.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            emails.setVisibility(View.GONE);
        }

        Button saveEmail = dialogView.findViewById(R.id.save_phone);
        saveEmail.setOnClickListener(v -> {
            String emailStr = emailText.getText().toString();
            if (emailStr.length() < 5 || !emailStr.contains("@")) {
                emailText.setTextColor(Color.RED);
                emailText.setHint("Enter a valid e-mail");
            } else {
                try {
                    data.put("email", emailStr);
                    data.put("registration", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // finish runs before the dismiss, and the listener is cleared first so the dismiss
                // doesn't also report S_ERROR.
                finish.onFinish(data, Status.S_OK);
                try {
                    emailDialog.setOnDismissListener(null);
                    emailDialog.dismiss();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        Button cancelEmail = dialogView.findViewById(R.id.btn_cancel);
        cancelEmail.setOnClickListener(v -> emailDialog.dismiss());

        try {
            emailDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the callback manager and returns the same instance to every caller, including
     * the share code.
     */
    public CallbackManager getFBCallbackManager() {
        if (mFBCallbackManager == null) {
            mFBCallbackManager = CallbackManager.Factory.create();
        }
        return mFBCallbackManager;
    }

    /**
     * Only makes sure the callback manager exists before a login registers on it.
     */
    private void prepareFBForLogin(){
        getFBCallbackManager();
    }

    /**
     * Ends the Facebook session; failures are printed and recorded in Crashlytics.
     */
    public void logoutFB() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds the Google client once and is synchronized so that two concurrent first calls can't
     * create two clients. The options request an ID token for the server client ID, which is what
     * the backend receives. enableAutoManage ties the connection to the activity, and its
     * connection-failure listener does nothing.
     */
    private synchronized GoogleApiClient getGoogleApiClient() {
        if (mGoogleApiClient == null) {

            // Configure sign-in to request the user's ID, email address, and basic profile. ID and
            // basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(activity.getString(R.string.server_client_id))
                    .requestEmail()
                    .requestProfile()
                    .requestId()
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .enableAutoManage(activity, result -> { })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
        return mGoogleApiClient;
    }

    // ======= Connecting Google account to existing profile ========

    public void connectGPlus(PageRequest referal) {
        // Works like loginGPlus but uses the connect request code, so the result can be routed to
        // googlePlusConnectResult.
        this.referal = referal;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(getGoogleApiClient());
        activity.startActivityForResult(signInIntent, GOOGLE_CONNECT_REQUEST_CODE);
        activity.progressShow(R.string.gplus_auth);
    }

    // ======= Connecting FB account to existing profile ========

    public void connectFB(OnFinish onFinish){
        // Runs a Facebook login only to attach the account. The token goes to the backend attach
        // call along with the push token, and the caller receives the backend's response and
        // status. If the Facebook login fails, progress is hidden and the caller gets a null
        // object with S_ERROR.
        activity.progressShow(R.string.fb_auth);

        prepareFBForLogin();

        LoginManager.getInstance().registerCallback(
                getFBCallbackManager(),
                new FacebookLoginResult(this.activity,
                        (object, status) -> {
                            if (status == Status.S_OK) {
                                JijiApp.app().getApi().profileAttachFacebook(
                                        object,
                                        JijiApp.app().getDeviceIDProvider().getPushToken(),
                                        (response, status1) -> {
                                            try {
                                                activity.progressHide();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            onFinish.onFinish(response, status1);
                                        }
                                );
                            } else {
                                try {
                                    activity.progressHide();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                onFinish.onFinish(object, status);
                            }
                        }));

        LoginManager.getInstance().logInWithReadPermissions(
                activity,
                Arrays.asList("public_profile", "email")
        );

    }

    /**
     * Turns each Facebook login outcome into one OnFinish call. A non-empty trimmed access token
     * becomes {"token": ...} with S_OK. An empty token, an exception, a cancel or an error all
     * give null with S_ERROR, and cancel and error also show a message and log out.
     */
    private static class FacebookLoginResult implements FacebookCallback<LoginResult> {

        OnFinish listener;
        JijiActivity activity;

        FacebookLoginResult(final JijiActivity activity, final OnFinish listener) {
            this.listener = listener;
            this.activity = activity;
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            if (listener == null) return;
            try {
                // Any failure while reading the token falls through to the error call below.
                String token = loginResult.getAccessToken().getToken().trim();
                if (!token.isEmpty())  {
                    listener.onFinish(new JSONObject().put("token", token), Status.S_OK);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            listener.onFinish(null, Status.S_ERROR);
        }

        @Override
        public void onCancel() {
            try {
                activity.showInstantMessage(1000, R.string.facebook_canceled);
                LoginManager.getInstance().logOut();
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onFinish(null, Status.S_ERROR);
        }

        @Override
        public void onError(FacebookException error) {
            try {
                activity.showInstantMessage(
                        1000,
                        String.format(
                                activity.getString(R.string.facebook_error),
                                error.getMessage()
                        )
                );
                LoginManager.getInstance().logOut();
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onFinish(null, Status.S_ERROR);
        }
    }
}
