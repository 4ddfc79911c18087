package ng.jiji.app.analytics.events;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.utms.UTM;
import ng.jiji.analytics.utms.UTMParser;
import ng.jiji.app.JijiApp;

/**
 * Shortcuts for the user events that notifications and deep links log by name. Known names become
 * their events ("push_notify", "push_disabled", "push_duplicate", "push_dismiss", "open_app");
 * any other name is logged as a custom user event. offline is 1 for a notification the app made
 * itself rather than one pushed by the backend.
 */
public final class UserEvents {

    private static final String OFFLINE_MEDIUM = "offline_notification";

    private UserEvents() {}

    public static void trackEvent(String name, int offline) {
        log(name, offline, new HashMap<>());
    }

    /**
     * The UTMs are the link's own, not the session's: a push is counted under its campaign, and
     * opening the app from it makes that campaign the session's.
     */
    public static void trackEventWithStrictUTMs(String name, Uri link, int offline) {
        Map<UTM, String> utms = UTMParser.parseUTMs(queryParams(link));
        if (link != null && !"push_notify".equals(name)) {
            JijiApp.app().getSessionManager().setCampaignURL(link);
        }
        log(name, offline, utms);
    }

    public static void trackOfflineNotification(String utmContent, String action) {
        Map<UTM, String> utms = new HashMap<>();
        utms.put(UTM.CONTENT, utmContent);
        log(action, 1, utms);
    }

    private static Map<String, String> queryParams(Uri link) {
        Map<String, String> params = new HashMap<>();
        try {
            if (link != null && link.isHierarchical()) {
                for (String key : link.getQueryParameterNames()) {
                    params.put(key, link.getQueryParameter(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private static void log(String name, int offline, Map<UTM, String> utms) {
        if (offline != 0 && !utms.containsKey(UTM.MEDIUM)) {
            utms.put(UTM.MEDIUM, OFFLINE_MEDIUM);
        }
        Event event;
        switch (name) {
            case "push_notify":
                event = new Event.PushNotified(utms);
                break;
            case "push_disabled":
                event = Event.PushDisabled.INSTANCE;
                break;
            case "push_duplicate":
                event = Event.PushDuplicate.INSTANCE;
                break;
            case "push_dismiss":
                event = Event.PushDismissed.INSTANCE;
                break;
            case "open_app":
                event = Event.PushOpened.INSTANCE;
                break;
            default:
                event = new Event.DeeplinkCustomUserEvent(name);
        }
        JijiApp.app().getEventsManager().log(event);
    }
}
