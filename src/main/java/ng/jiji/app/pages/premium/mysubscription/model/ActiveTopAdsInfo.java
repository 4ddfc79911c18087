/*
 * Holds the title and details text of the active top-ads block, read once from JSON and written
 * back by toJSON under the same keys so it can be parsed again.
 */
package ng.jiji.app.pages.premium.mysubscription.model;

import ng.jiji.utils.json.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents information about active top-ads subscription
 * <p>
 * Can not be modified
 */

public class ActiveTopAdsInfo {
    private final String title;
    private final String details;

    ActiveTopAdsInfo(JSONObject json) {
        title = JSON.optString (json, Param.TITLE);
        details = JSON.optString (json, Param.DETAILS);
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    /**
     * putOpt skips a null field, so an absent value stays absent after a round trip.
     */
    public JSONObject toJSON() throws JSONException {
        return new JSONObject()
                .putOpt(Param.TITLE, title)
                .putOpt(Param.DETAILS, details);
    }

    private static class Param {
        static final String TITLE = "title";
        static final String DETAILS = "details";
    }
}
