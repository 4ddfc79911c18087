package ng.jiji.app.api;

import org.json.JSONObject;

/**
 * A page request that carries arguments of its own for the page's first load (for an advert: the
 * listing id header, the referral and the list position). They are saved with the request.
 */
public class CustomPageRequest extends PageRequest {

    private static final String ARGS = "custom_args";

    private final JSONObject args;

    public CustomPageRequest(int layout, JSONObject args) {
        super(layout);
        this.args = args;
    }

    public CustomPageRequest(JSONObject json) {
        super(json);
        this.args = json.optJSONObject(ARGS);
    }

    public static boolean isCustomRequestData(JSONObject json) {
        return json != null && json.optJSONObject(ARGS) != null;
    }

    public JSONObject getArgs() {
        return args;
    }

    @Override
    public JSONObject asJSON() {
        JSONObject json = super.asJSON();
        try {
            json.putOpt(ARGS, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
