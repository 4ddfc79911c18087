/*
 * Read-only date, label and value taken from one JSON object. A date in yyyy-MM-dd form is passed
 * through DateUtils.compactChartDate; any other date, or a missing one, is kept as given.
 */
package ng.jiji.bl_entities.ad;

import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class AdDatePrice {

    private final String date;
    private final String label;
    private final long value;

    AdDatePrice(JSONObject json) {
        String date = JSON.optString(json, "date");
        if (date != null && date.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
            date = DateUtils.compactChartDate(date);
        }
        this.date = date;
        this.label = JSON.optString(json, "label");
        // A missing value becomes 0; json must not be null, because optLong is called on it
        // directly.
        this.value = json.optLong("value", 0);
    }

    public String getDate() {
        return date;
    }

    public String getLabel() {
        return label;
    }

    public long getValue() {
        return value;
    }
}
