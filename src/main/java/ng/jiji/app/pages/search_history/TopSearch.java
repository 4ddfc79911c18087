/*
 * Holds one top-search entry read from a JSON object and writes it back out under the same four
 * keys, so a list that toJSON saves into the page request parses again through the constructor.
 */
package ng.jiji.app.pages.search_history;

import ng.jiji.utils.json.JSON;

import org.json.JSONException;
import org.json.JSONObject;

class TopSearch {

    private final int categoryId;
    private final int itemsCount;
    private final String label;
    private final String url;

    TopSearch(JSONObject jo) {
        // optInt yields 0 when a key is missing or not numeric.
        categoryId = jo.optInt("category_id");
        itemsCount = jo.optInt("items_count");
        label = JSON.optString(jo, "label");
        url = JSON.optString(jo, "url");
    }

    JSONObject toJSON() throws JSONException {
        return new JSONObject()
                .put("category_id", categoryId)
                .put("items_count", itemsCount)
                .put("label", label)
                .put("url", url);
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
