package ng.jiji.bl_entities.notification;

import org.json.JSONObject;

/**
 * A notification from the server's list, kept as the JSON it came in; "id" identifies it.
 */
public class RemoteNotification {

    private final JSONObject json;

    public RemoteNotification(JSONObject json) {
        this.json = json;
    }

    public long getId() {
        return json.optLong("id", 0);
    }

    public JSONObject toJSON() {
        return json;
    }
}
