package ng.jiji.app.fcm;

import static ng.jiji.utils.interfaces.Status.S_OK;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.analytics.events.UserEvents;
import ng.jiji.app.windows.SmallDialogs;

public class UtilGCM {
    /**
     * Stored next to the token. Changing this value makes every stored token count as missing, so
     * ensureFCMRegisteredAndSentToBackend fetches and sends a fresh one.
     */
    private static final int PUSH_NOTIFICATIONS_RECEIVER_VERSION = 4;

    private static final String PROPERTY_PUSH_VERSION = "appVersion";
    private static final String PROPERTY_REG_ID = "fcm_token";
    private static final String PROPERTY_OLD_TOKEN = "old_token";
    private static final String PROPERTY_TOKEN_SENT = "token_sent";

    /**
     * A send requested while another is in flight is dropped, not queued. The flag is cleared only
     * when the request's callback runs.
     */
    private static boolean sendingToken;

    static void onNewFCMToken(Context context, @NonNull String newToken) {
        SharedPreferences preferences = getGcmPreferences(context);

        // Read before PROPERTY_REG_ID is overwritten below, while the previous token is still
        // stored.
        String oldToken = getOldToken(preferences, newToken);

        try {
            SharedPreferences.Editor prefsEditor = preferences.edit();
            String recordedOldToken = preferences.getString(PROPERTY_OLD_TOKEN, "");
            if (!oldToken.equals(recordedOldToken)) {
                prefsEditor.putString(PROPERTY_OLD_TOKEN, oldToken);
            }
            prefsEditor.putString(PROPERTY_REG_ID, newToken);
            prefsEditor.putInt(PROPERTY_PUSH_VERSION, getAppVersion());
            prefsEditor.remove(PROPERTY_TOKEN_SENT); // because we don't know whether the backend is aware of this token
            prefsEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendTokenToBackend(context, newToken, oldToken);
    }

    private static void sendTokenToBackend(Context context, @NonNull String token, @NonNull String oldToken) {
        try {
            if (sendingToken) {
                return;
            }
            sendingToken = true;
            JijiApp.app().getApi().sendTokenToBackend(token, oldToken, (response, status) -> {
                sendingToken = false;
                // Any OK response marks the token as sent and makes it the old token, even when
                // result is not "success"; that case is only reported to Crashlytics. On any other
                // status, or when a newer token was stored while this one was in flight, the sent
                // flag stays unset, so the next ensureFCMRegisteredAndSentToBackend call sends
                // again.
                if (status == S_OK && response != null) {
                    SharedPreferences preferences = getGcmPreferences(context);
                    if (token.equals(preferences.getString(PROPERTY_REG_ID, ""))) {
                        preferences.edit()
                                .putBoolean(PROPERTY_TOKEN_SENT, true)
                                .putString(PROPERTY_OLD_TOKEN, token)
                                .apply();
                    }
                    if (!response.optString("result").equals("success")) {
                        try {
                            throw new IOException("save_token failed (" + response + ") for token: " + token);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private static String getOldToken(SharedPreferences preferences, String token) {
        String cachedToken = preferences.getString(PROPERTY_REG_ID, "");
        if (!cachedToken.isEmpty() && !token.equals(cachedToken)) {
            return cachedToken;
        } else {
            return preferences.getString(PROPERTY_OLD_TOKEN, "");
        }
    }

    /**
     * Returns false only when Play Services are available but no token came back. Without Play
     * Services it still returns true, after the failure is reported.
     */
    public static boolean ensureFCMRegisteredAndSentToBackend(Context context) {
        SharedPreferences preferences = getGcmPreferences(context);
        String gcmToken = getRegistrationId(preferences);
        if (!gcmToken.isEmpty()) {
            if (!isTokenSentToBackend(preferences)) {
                sendTokenToBackend(context, gcmToken, getOldToken(preferences, gcmToken));
            }

        } else if (checkPlayServices(context)) {
            // getToken() can return null while a token is still being generated.
            gcmToken = FirebaseInstanceId.getInstance().getToken();
            if (gcmToken != null && !gcmToken.isEmpty()) {
                // Persist the regID - no need to register again.
                onNewFCMToken(context, gcmToken);
                UserEvents.trackEvent("reg_fcm_token", 0);
                return true;
            } else return false;
        }
        return true;
    }

    private static boolean isTokenSentToBackend(SharedPreferences preferences) {
        return preferences.getBoolean(PROPERTY_TOKEN_SENT, false);
    }

    /**
     * True only when Play Services fail with an error the user can fix.
     */
    public static boolean shouldResolvePlayServicesErrors(Context context) {
        int resultCode = 0;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        return resultCode != ConnectionResult.SUCCESS && apiAvailability.isUserResolvableError(resultCode);
    }

    public static void resolvePlayServicesErrors(Activity activity) {
        int resultCode = 0;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);

        if (resultCode != ConnectionResult.SUCCESS && apiAvailability.isUserResolvableError(resultCode)) {
            SmallDialogs.confirm(activity, "Limited functionality",
                    "<b>Google Play Services</b> is currently unavailable on your device.",
                    "Try to Fix", (dialog, which) -> {
                        try {
                            apiAvailability.makeGooglePlayServicesAvailable(activity).addOnCompleteListener(task -> {
                                //here we can ensure the result of fixing
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     * If it doesn't, the error is reported to Crashlytics.
     */
    private static boolean checkPlayServices(Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            try {
                // Thrown and caught at once only so that Crashlytics receives an exception with a
                // stack trace.
                throw new IOException("Google Api not available(" + resultCode + ")! Resolvable: " + apiAvailability.isUserResolvableError(resultCode));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return false;
        }
    }

    /**
     * Gets the current regId for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return regId, or empty ("") string if there is no existing regId.
     */
    private static String getRegistrationId(SharedPreferences preferences) {
        String registrationId = preferences.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("jiji", "Registration not found.");
            return "";
        }
        Log.i("fcm", registrationId);

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = preferences.getInt(PROPERTY_PUSH_VERSION, Integer.MIN_VALUE);
        if (registeredVersion != getAppVersion()) {
            Log.i("fcm", "App version changed.");
            return "";
        }
        return registrationId;
    }

    public static String getRegistrationId(Context context) {
        SharedPreferences preferences = getGcmPreferences(context);
        return getRegistrationId(preferences);
    }

    public static void dropRegistrationId(Context appContext) {
        SharedPreferences preferences = getGcmPreferences(appContext);
        // to restore old_token if drop
        String cachedToken = preferences.getString(PROPERTY_REG_ID, "");
        if (!cachedToken.isEmpty()) {
            try {

                // Keeping the dropped token as old_token lets the next send report which token the
                // new one replaces. Removing the version also makes getRegistrationId treat the
                // token as missing.
                preferences.edit()
                        .putString(PROPERTY_OLD_TOKEN, cachedToken)
                        .remove(PROPERTY_REG_ID)
                        .remove(PROPERTY_TOKEN_SENT)
                        .remove(PROPERTY_PUSH_VERSION)
                        .apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // deleteInstanceId blocks on the network, so it runs off the main thread. Re-registration
        // in onPostExecute starts only after it finishes, whether or not the deletion succeeded.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                ensureFCMRegisteredAndSentToBackend(appContext);
            }
        }.execute();
    }

    private static SharedPreferences getGcmPreferences(Context context) {
        // The preferences file is named after JijiActivity, so renaming that class loses all
        // stored token state.
        return context.getSharedPreferences(JijiActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private static int getAppVersion() {
        return PUSH_NOTIFICATIONS_RECEIVER_VERSION;
    }

}
