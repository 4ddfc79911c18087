package ng.jiji.app.common.entities.delivery;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A delivery purchase of the buyer's, as the server lists it; DeliveryDB stores it as this JSON by id.
 */
public class PurchaseItem {

    private final long id;
    private final JSONObject json;

    public PurchaseItem(JSONObject json) throws JSONException {
        this.id = json.getLong("id");
        this.json = json;
    }

    public long getId() {
        return id;
    }

    public JSONObject toJSON() {
        return json;
    }
}
