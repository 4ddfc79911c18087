package ng.jiji.app.pages.search_filters;

import org.json.JSONObject;

/**
 * The lowest and highest value of one numeric filter among the adverts that match the current
 * filters ({"min": .., "max": ..}); a missing object or bound gives 0.
 */
class RangeFilterData {

    private final long min;
    private final long max;

    RangeFilterData(JSONObject json) {
        this.min = json == null ? 0 : json.optLong("min", 0);
        this.max = json == null ? 0 : json.optLong("max", 0);
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }
}
