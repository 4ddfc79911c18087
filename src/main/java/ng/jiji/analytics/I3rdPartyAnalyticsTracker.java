package ng.jiji.analytics;

import android.os.Bundle;

/**
 * Events and identifiers handed to an outside analytics service (Firebase Analytics in the app).
 */
public interface I3rdPartyAnalyticsTracker {

    void sendEventFirebase(String eventName, Bundle params);

    void trackClientIdFirebase(String clientId);
}
