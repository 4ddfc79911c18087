package ng.jiji.agent.entities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the visits page shows of a company's discount beside its CompanyInfo: the "discount"
 * percent and the "discount_info" (title, packages) of the company data.
 */
public class CompanyVisitInfo {

    private final JSONObject json;

    public CompanyVisitInfo(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public JSONObject asJSON() {
        return json;
    }

    public boolean hasDiscount() {
        return json.optInt("discount", 0) > 0;
    }

    public boolean hasDiscountInfo() {
        return json.optJSONObject("discount_info") != null;
    }

    public String getDiscountTitle() {
        JSONObject info = json.optJSONObject("discount_info");
        return info == null ? null : info.optString("title", null);
    }

    public JSONArray getDiscountPackages() {
        JSONObject info = json.optJSONObject("discount_info");
        return info == null ? null : info.optJSONArray("packages");
    }
}
