/*
 * Holds a single flag that turns FB events off, parsed from JSON and written back to JSON under
 * the key disable_fb_events.
 */
package ng.jiji.bl_entities.ad;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingParams {

    private final boolean disableFBEvents;

    private TrackingParams(boolean disableFBEvents) {
        this.disableFBEvents = disableFBEvents;
    }

    static TrackingParams parse(JSONObject json) {
        // A null object gives null, not default params.
        if (json == null) return null;
        // A missing key reads as false.
        return new TrackingParams(json.optBoolean("disable_fb_events", false));
    }

    JSONObject asJSON() throws JSONException {
        return new JSONObject().put("disable_fb_events", disableFBEvents);
    }

    public boolean isFBEventsDisabled() {
        return disableFBEvents;
    }
}
