package ng.jiji.app.sessions;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.analytics.utms.UTM;
import ng.jiji.analytics.utms.UTMParser;

/**
 * Sessions kept in preferences, so that they outlive the process: the session number, when the
 * app last went to the background, and the current session's campaign link. A new session starts
 * when the app comes to the foreground for the first time, or after SESSION_TIMEOUT_MS in the
 * background; it forgets the previous session's campaign.
 */
@Singleton
public class SessionManager implements ISessionManager {

    static final long SESSION_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(30);

    private static final String PREFS = "sessions";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_PAUSED_AT = "paused_at";
    private static final String KEY_CAMPAIGN_URL = "campaign_url";

    private final SharedPreferences prefs;
    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();
    private boolean active;

    @Inject
    public SessionManager(Application app) {
        this.prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void addObserver(Observer observer) {
        observers.addIfAbsent(observer);
    }

    public long getSessionId() {
        return prefs.getLong(KEY_SESSION_ID, 0);
    }

    @Override
    public synchronized void onResume() {
        if (active) {
            return;
        }
        active = true;
        long pausedAt = prefs.getLong(KEY_PAUSED_AT, 0);
        long sessionId = getSessionId();
        if (sessionId == 0 || System.currentTimeMillis() - pausedAt >= SESSION_TIMEOUT_MS) {
            startNewSession(sessionId + 1);
        }
    }

    @Override
    public synchronized void onPause() {
        active = false;
        prefs.edit().putLong(KEY_PAUSED_AT, System.currentTimeMillis()).apply();
    }

    private void startNewSession(long sessionId) {
        prefs.edit()
                .putLong(KEY_SESSION_ID, sessionId)
                .remove(KEY_CAMPAIGN_URL)
                .apply();
        for (Observer observer : observers) {
            observer.sessionManagerOnNewSession(this, sessionId);
        }
    }

    /**
     * A link without campaign parameters leaves the session's campaign as it is.
     */
    @Override
    public void setCampaignURL(Uri campaignUrl) {
        if (campaignUrl != null && !utmsOf(campaignUrl).isEmpty()) {
            prefs.edit().putString(KEY_CAMPAIGN_URL, campaignUrl.toString()).apply();
        }
    }

    @Override
    public Map<UTM, String> getUTMs() {
        String url = prefs.getString(KEY_CAMPAIGN_URL, null);
        return url == null ? utmsOf(null) : utmsOf(Uri.parse(url));
    }

    private static Map<UTM, String> utmsOf(Uri uri) {
        Map<String, String> params = new HashMap<>();
        if (uri != null && uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        return UTMParser.parseUTMs(params);
    }
}
