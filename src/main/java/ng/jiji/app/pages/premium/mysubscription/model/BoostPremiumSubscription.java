/*
 * Models one boost subscription row: the constructor reads each field from a JSON object, toJSON
 * writes them back under the same keys from Param, and the getters feed the view. Only the
 * auto-renew flag can change after construction, through setAutoRenewable, and toJSON reports its
 * current value. getFullTitle and getShowTitle fall back to title when their own field is null.
 */
package ng.jiji.app.pages.premium.mysubscription.model;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class BoostPremiumSubscription {
    private final int id;
    private final String title;
    private final String titleFull;
    private final String showTitle;
    private final String category;
    private final String categoryText;
    private final String dateFrom;
    private final String dateTo;
    private final boolean trial;
    private final String autoRenewDate;
    private final String orderId;
    private final String remaining;
    private final boolean canToggleAutoRenewable;
    /**
     * Not final because setAutoRenewable can change it, so its state may differ from the JSON it
     * was read from.
     */
    private boolean isAutoRenewable;
    private final String type;
    private final boolean isFuture;

    public BoostPremiumSubscription(JSONObject json) {
        id = json.optInt(Param.ID);
        title = JSON.optString(json, Param.TITLE);
        titleFull = JSON.optString(json, Param.TITLE_FULL);
        showTitle = JSON.optString(json, Param.SHOW_TITLE);
        category = JSON.optString(json, Param.CATEGORY);
        categoryText = JSON.optString(json, Param.CATEGORY_TEXT);
        dateFrom = JSON.optString(json, Param.DATE_FROM);
        dateTo = JSON.optString(json, Param.DATE_TO);
        // The boolean flags default to false when the key is missing or not a boolean.
        trial = json.optBoolean(Param.TRIAL, false);
        autoRenewDate = JSON.optString(json, Param.AUTO_RENEW_DATE);
        orderId = JSON.optString(json, Param.ORDER_ID);
        remaining = JSON.optString(json, Param.REMAINING);
        canToggleAutoRenewable = json.optBoolean(Param.CAN_SET_AUTO_RENEW, false);
        isAutoRenewable = json.optBoolean(Param.AUTO_RENEWABLE, false);
        type = JSON.optString(json, Param.TYPE);
        // optBoolean without a default also yields false for a missing key.
        isFuture = json.optBoolean(Param.IS_FUTURE);
    }

    /**
     * Each key here matches the one read in the constructor, so the result can be passed back to
     * it to rebuild an equal object. putOpt drops null strings instead of storing them, while the
     * int and boolean fields are always written.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put (Param.ID, id);
            json.putOpt (Param.TITLE, title);
            json.putOpt (Param.TITLE_FULL, titleFull);
            json.putOpt (Param.SHOW_TITLE, showTitle);
            json.putOpt (Param.CATEGORY, category);
            json.putOpt (Param.CATEGORY_TEXT, categoryText);
            json.putOpt (Param.DATE_FROM, dateFrom);
            json.putOpt (Param.DATE_TO, dateTo);
            json.put (Param.TRIAL, trial);
            json.putOpt (Param.AUTO_RENEW_DATE, autoRenewDate);
            // Unlike the other strings, order_id uses put; with org.json a null value here removes
            // the key rather than storing it.
            json.put (Param.ORDER_ID, orderId);
            json.putOpt (Param.REMAINING, remaining);
            json.put (Param.CAN_SET_AUTO_RENEW, canToggleAutoRenewable);
            json.put (Param.AUTO_RENEWABLE, isAutoRenewable);
            json.putOpt (Param.TYPE, type);
            json.put (Param.IS_FUTURE, isFuture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFullTitle() {
        // Example: title "Boost" with a null titleFull gives "Boost"; a non-null but empty
        // titleFull is returned as it is.
        return titleFull == null ? title : titleFull;
    }

    public String getShowTitle() {
        return showTitle == null ? title : showTitle;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryText() {
        return categoryText;
    }

    public String getAutoRenewDate() {
        return autoRenewDate;
    }

    public String getRemaining() {
        return remaining;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public boolean canToggleAutoRenewable() {
        return canToggleAutoRenewable;
    }

    public boolean isAutoRenewable() {
        return isAutoRenewable;
    }

    public boolean isTrial() {
        return trial;
    }

    /**
     * Changes only this object; later toJSON calls include the new value.
     */
    public void setAutoRenewable(boolean autoRenewable) {
        isAutoRenewable = autoRenewable;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Null and empty both count as no remaining value, the same test the boost view holder uses
     * when binding.
     */
    public boolean hasRemaining() {
        return remaining != null && !remaining.isEmpty();
    }

    public String getType() {
        return type;
    }

    public boolean isFuture() {
        return isFuture;
    }

    private static class Param {
        static final String ID = "id";
        static final String TITLE = "title";
        static final String TITLE_FULL = "title_full";
        static final String SHOW_TITLE = "show_title";
        static final String CATEGORY = "category";
        static final String CATEGORY_TEXT = "category_text";
        static final String DATE_FROM = "date_from";
        static final String DATE_TO = "date_to";
        static final String TRIAL = "trial";
        static final String AUTO_RENEW_DATE = "autorenew_date";
        static final String ORDER_ID = "order_id";
        static final String REMAINING = "remaining";
        static final String CAN_SET_AUTO_RENEW = "can_set_autorenew";
        static final String AUTO_RENEWABLE = "autorenewable";
        static final String TYPE = "type";
        static final String IS_FUTURE = "is_future_package";
    }
}
