package ng.jiji.app.analytics.external;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import ng.jiji.analytics.I3rdPartyAnalyticsTracker;

/**
 * Sends events and the app-install client id to Firebase Analytics.
 */
public final class ExternalAnalyticsTracker implements I3rdPartyAnalyticsTracker {

    private final FirebaseAnalytics firebaseAnalytics;

    public ExternalAnalyticsTracker(FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }

    @Override
    public void sendEventFirebase(String eventName, Bundle params) {
        firebaseAnalytics.logEvent(eventName, params);
    }

    @Override
    public void trackClientIdFirebase(String clientId) {
        firebaseAnalytics.setUserId(clientId);
    }
}
