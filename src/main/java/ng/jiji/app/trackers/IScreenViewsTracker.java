/*
 * Contract for logging screen views; the one-argument form forwards with null params.
 */
package ng.jiji.app.trackers;

import java.util.Map;

public interface IScreenViewsTracker {
    default void trackScreenView(String screenName){
        trackScreenView(screenName, null);
    }

    void trackScreenView(String screenName, Map<? extends String, ?> params);
}
