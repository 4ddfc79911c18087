/*
 * Declares analytics setup from an Application, device-data tracking, and access to a third-party
 * tracker.
 */
package ng.jiji.analytics;

import android.app.Application;

public interface IAnalyticsManager {

    I3rdPartyAnalyticsTracker get3rdPartyAnalyticsTracker();

    void setup(Application app);

    void trackDeviceData(boolean forced_only);
}
