/*
 * Stand-in for Intercom's Android SDK (io.intercom.android.sdk), an outside support-chat service
 * that needs its vendor's servers (its served package also pulls a material version that clashes
 * with this build's). Only the members the app calls: it keeps the registered user and whether the
 * messenger was asked for; it shows no messenger.
 */
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    private static Intercom client;

    private final String apiKey;
    private final String appId;
    private Registration user;
    private boolean identified;
    private int messengerRequests;

    private Intercom(String apiKey, String appId) {
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(apiKey, appId);
    }

    /** The client made by initialize. */
    public static synchronized Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Intercom.initialize was not called");
        }
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        user = registration;
        identified = true;
    }

    public void registerUnidentifiedUser() {
        user = null;
        identified = false;
    }

    public void displayMessenger() {
        messengerRequests++;
    }

}
