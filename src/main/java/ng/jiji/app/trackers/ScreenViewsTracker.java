/*
 * Logs screen-view events and keeps an ordered list of screen names for the current session, so
 * each event can name the screen shown before it. A new session empties the list. Example: viewing
 * A and then B logs B with A as the previous screen.
 */
package ng.jiji.app.trackers;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.events.IEventsLogger;
import ng.jiji.app.sessions.ISessionManager;

@Singleton
public final class ScreenViewsTracker extends Tracker implements IScreenViewsTracker {

    /**
     * Names in viewing order, duplicates included; it grows with every view until a new session
     * starts.
     */
    private ArrayList<String> screens = new ArrayList<>();

    @Inject
    public ScreenViewsTracker(IEventsLogger logger, ISessionManager sessionManager) {
        super(logger, sessionManager);
    }

    public int getViewedScreensCount(){ return screens.size(); }

    private void cleanViewedCache(){ screens.clear(); }

    private void insertViewedScreen(String name) { screens.add(name); }

    public String getLastViewedScreen(){
        // Null when no screen has been viewed yet in this session.
        if (screens.size() < 1) return null;
        else return screens.get(screens.size() - 1);
    }

    @Override
    public void trackScreenView(String screenName, Map<? extends String, ?> params){

        // The previous screen must be read before the new name is appended, or the event would
        // name itself as the previous screen.
        trackEvent(new Event.ViewedScreen(screenName, getLastViewedScreen(), params));
        insertViewedScreen(screenName);
    }

    @Override
    protected void onNewSession() {
        super.onNewSession();
        cleanViewedCache();
    }
}
