package ng.jiji.app.common.entities.delivery;

import org.json.JSONObject;

/**
 * The seller's delivery settings as the server gives them: where parcels are picked up (address
 * and region) and whether delivery can be offered.
 */
public class DeliverySettings {
    private final JSONObject json;

    public DeliverySettings(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public boolean canDelivery() {
        return json.optBoolean("can_delivery", false);
    }

    public String getAddress() {
        return json.optString("address", "");
    }

    public int getRegionId() {
        return json.optInt("region_id", 0);
    }

    public JSONObject toJSON() {
        return json;
    }
}
