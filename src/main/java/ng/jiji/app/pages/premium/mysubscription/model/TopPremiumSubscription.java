/*
 * Models one top-ads package the user can apply, read field by field from JSON and written back by
 * toJSON under the same keys, with count defaulting to 0 when absent.
 */
package ng.jiji.app.pages.premium.mysubscription.model;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * Represents top-ads active users subscription
 * Can not be modified
 */
public class TopPremiumSubscription {
    private final String title;
    /**
     * 0 when the key is missing or its value is not a number.
     */
    private final int count;
    private final String category;
    private final String categoryText;
    private final String duration;
    private final String remaining;

    public TopPremiumSubscription(JSONObject json) {
        title = JSON.optString(json, Param.TITLE);
        count = json.optInt(Param.COUNT, 0);
        category = JSON.optString(json, Param.CATEGORY);
        categoryText = JSON.optString(json, Param.CATEGORY_TEXT);
        duration = JSON.optString(json, Param.DURATION);
        remaining = JSON.optString(json, Param.REMAINING);
    }

    /**
     * count is always written and the strings only when non-null, because putOpt skips nulls; any
     * failure is printed and the object built so far is returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(Param.COUNT, count);
            json.putOpt(Param.TITLE, title);
            json.putOpt(Param.CATEGORY, category);
            json.putOpt(Param.CATEGORY_TEXT, categoryText);
            json.putOpt(Param.DURATION, duration);
            json.putOpt(Param.REMAINING, remaining);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public String getCategoryText() {
        return categoryText;
    }

    public String getCategory() {
        return category;
    }

    public String getDuration() {
        return duration;
    }

    public String getRemaining() {
        return remaining;
    }

    /**
     * Null and empty both read as none, so "" gives false while "2 left" gives true.
     */
    public boolean hasRemaining() {
        return remaining != null && !remaining.isEmpty();
    }

    private static class Param {
        private static final String TITLE = "title";
        private static final String COUNT = "count";
        private static final String CATEGORY = "category";
        private static final String CATEGORY_TEXT = "category_text";
        private static final String DURATION = "duration";
        private static final String REMAINING = "remaining";
    }
}
