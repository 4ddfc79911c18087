package ng.jiji.app.common.entities.delivery;

import org.json.JSONObject;

/**
 * The user's delivery settings as the server sends them; ProfileManager keeps them as this JSON.
 */
public class DeliverySettings {

    private final JSONObject json;

    public DeliverySettings(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJSON() {
        return json;
    }
}
