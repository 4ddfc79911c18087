package ng.jiji.app.sessions;

import android.net.Uri;

import java.util.Map;

import ng.jiji.analytics.utms.UTM;

/**
 * The user's visits to the app. A session starts with the first launch and again each time the app
 * comes back after a long enough time in the background; it carries the campaign (UTMs) the user
 * came from.
 */
public interface ISessionManager {

    interface Observer {
        /**
         * @param sessionId the number of the session that has just started (1 for the first)
         */
        void sessionManagerOnNewSession(ISessionManager manager, long sessionId);
    }

    void addObserver(Observer observer);

    /**
     * The app has come to the foreground.
     */
    void onResume();

    /**
     * The app has gone to the background.
     */
    void onPause();

    /**
     * Takes the campaign of this session from the link the app was opened with.
     */
    void setCampaignURL(Uri campaignUrl);

    /**
     * The campaign parameters of the current session (empty when there are none).
     */
    Map<UTM, String> getUTMs();
}
