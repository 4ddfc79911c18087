// Stand-in for the Intercom messenger SDK (served, but its AndroidX and Compose closure does not
// link or load with the AndroidX versions this build uses): only the members the app calls. It
// keeps the registered user; with no Intercom service to reach, the messenger opens nothing.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public final class Intercom {

    private static final String TAG = "Intercom";

    private static Intercom client;

    private final String appId;
    private Registration registration;
    private boolean registered;

    private Intercom(Application application, String apiKey, String appId) {
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (client == null) {
            client = new Intercom(application, apiKey, appId);
        }
    }

    public static synchronized Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Intercom.initialize() must be called first");
        }
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
        this.registered = true;
    }

    public void registerUnidentifiedUser() {
        this.registration = null;
        this.registered = true;
    }

    public void displayMessenger() {
        Log.i(TAG, "messenger requested for app " + appId + (registered
                ? (registration != null ? " by user " + registration.getUserId() : " by a guest")
                : " with no user registered"));
    }
}
