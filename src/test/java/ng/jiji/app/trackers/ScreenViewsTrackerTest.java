package ng.jiji.app.trackers;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.utms.UTM;
import ng.jiji.app.sessions.ISessionManager;

import org.junit.Test;

public class ScreenViewsTrackerTest {

    /** Starts a new session on demand, telling the observers as the app's session manager does. */
    private static final class Sessions implements ISessionManager {
        final List<Observer> observers = new ArrayList<>();

        @Override
        public void addObserver(Observer observer) {
            observers.add(observer);
        }

        void startNewSession(long id) {
            for (Observer observer : observers) {
                observer.sessionManagerOnNewSession(this, id);
            }
        }

        @Override
        public void onResume() {}

        @Override
        public void onPause() {}

        @Override
        public void setCampaignURL(Uri campaignUrl) {}

        @Override
        public Map<UTM, String> getUTMs() {
            return Collections.emptyMap();
        }
    }

    @Test
    public void eachScreenNamesThePreviousOneWithinASession() {
        List<Event> logged = new ArrayList<>();
        Sessions sessions = new Sessions();
        ScreenViewsTracker tracker = new ScreenViewsTracker(logged::add, sessions);

        tracker.trackScreenView("home");
        tracker.trackScreenView("advert");
        sessions.startNewSession(2);
        tracker.trackScreenView("search");

        assertEquals(new Event.ViewedScreen("home", null, null), logged.get(0));
        assertEquals(new Event.ViewedScreen("advert", "home", null), logged.get(1));
        // a new session forgets the screens of the last one
        assertEquals(new Event.ViewedScreen("search", null, null), logged.get(2));
    }
}
