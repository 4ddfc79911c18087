package ng.jiji.app.pages.profile_new.profile_stats;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The views statistics of all the user's adverts or of one: the totals, and per day the views
 * with the periods of paid packages, from which the chart is drawn.
 */
class ProfileStats {

    final int views;
    final int phoneViews;
    final int favorites;
    final int messages;
    final List<DataPoint> points = new ArrayList<>();
    final List<PackagePeriod> packagePeriods = new ArrayList<>();

    ProfileStats(JSONObject json) {
        JSONObject totals = json.optJSONObject("stats");
        if (totals == null) {
            totals = json;
        }
        views = totals.optInt("views");
        phoneViews = totals.optInt("phone_views");
        favorites = totals.optInt("favorites");
        messages = totals.optInt("messages");
        JSONArray days = json.optJSONArray("days");
        if (days != null) {
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.optJSONObject(i);
                if (day != null) {
                    points.add(new DataPoint(JSON.optString(day, "date", ""), (float) day.optDouble("views", 0)));
                }
            }
        }
        JSONArray packages = json.optJSONArray("packages");
        if (packages != null) {
            for (int i = 0; i < packages.length(); i++) {
                JSONObject period = packages.optJSONObject(i);
                if (period != null) {
                    packagePeriods.add(new PackagePeriod(JSON.optString(period, "type", ""),
                            period.optInt("from"), period.optInt("to")));
                }
            }
        }
    }

    /**
     * The chart needs two points at least (BezierControlPoints reads the first two); with fewer
     * there is none.
     */
    ChartFunction chart() {
        if (points.size() < 2) {
            return null;
        }
        float[] values = new float[points.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = points.get(i).value;
        }
        return new ChartFunction(points, new BezierControlPoints[]{new BezierControlPoints(values)}, packagePeriods);
    }

    static class Parser implements IObjectParser<ProfileStats> {
        @Override
        public ProfileStats parse(String body, List<HttpHeader> headers) throws Exception {
            return new ProfileStats(new JSONObject(body));
        }
    }
}
