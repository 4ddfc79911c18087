package ng.jiji.agent.entities;

import org.json.JSONObject;

/**
 * One package an agent may give a discount on: the server's give-discount option, with the URL
 * to post to when the discount is given.
 */
public class GiveDiscountPackageInfo {

    private final String url;
    private final int percent;
    private final String name;
    private final String category;
    private final String categoryTitle;

    public GiveDiscountPackageInfo(JSONObject json) {
        url = json.optString("url", null);
        percent = json.optInt("percent", 0);
        name = json.optString("name", "");
        category = json.optString("category", "");
        categoryTitle = json.optString("category_title", category);
    }

    public String getUrl() {
        return url;
    }

    public int getPercent() {
        return percent;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }
}
