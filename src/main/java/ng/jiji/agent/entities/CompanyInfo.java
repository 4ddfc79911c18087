package ng.jiji.agent.entities;

import org.json.JSONObject;

import java.util.List;

import ng.jiji.utils.json.JSON;

/**
 * A company as the agents' visits API (car_companies) sends it: its fields (name, potential,
 * phones, date_created, active_ads_count, date_next_visit, this_month_visits_count, ...), and the
 * lists of its events, paid services and visits.
 */
public class CompanyInfo {

    private final JSONObject info;
    private final List<JSONObject> events;
    private final List<JSONObject> services;
    private final List<JSONObject> visits;

    public CompanyInfo(JSONObject json) {
        // The fields come under "info" beside the lists.
        JSONObject fields = json.optJSONObject("info");
        info = fields != null ? fields : json;
        events = JSON.extractArray(json.optJSONArray("events"));
        services = JSON.extractArray(json.optJSONArray("services"));
        visits = JSON.extractArray(json.optJSONArray("visits"));
    }

    public JSONObject getInfo() {
        return info;
    }

    public long getId() {
        return info.optLong("id");
    }

    public String title() {
        return info.optString("name", "");
    }

    public boolean hasActivePackage() {
        return info.optBoolean("has_active_package", false);
    }

    public List<JSONObject> getEvents() {
        return events;
    }

    public List<JSONObject> getServices() {
        return services;
    }

    public List<JSONObject> getVisits() {
        return visits;
    }
}
