/*
 * Aggregates the user's premium balance from one JSON object: the constructor turns the boosts and
 * tops arrays into lists of BoostPremiumSubscription and TopPremiumSubscription, wraps tops_active
 * in an ActiveTopAdsInfo, and keeps cashback, remaining and the hide flag. The has-checks and
 * isUserPaid read these fields directly, and toJSON writes them back in a shape the constructor
 * accepts again.
 */
package ng.jiji.app.pages.premium.mysubscription.model;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents information of current user's premium balance
 * Can not be modified
 */
public class PremiumBalanceInfo {
    /**
     * Never null after construction: the parse helpers return an empty list for a missing array,
     * so the size checks below need no null guard.
     */
    private List<BoostPremiumSubscription> boosts;
    private List<TopPremiumSubscription> tops;
    private ActiveTopAdsInfo activeTopsInfo;
    private final String cashback;
    private final String remaining;
    private final boolean isBalanceHidden;

    public PremiumBalanceInfo(JSONObject json) {
        boosts = parseBoosts(json.optJSONArray(Param.BOOSTS));
        tops = parseTops(json.optJSONArray(Param.TOPS));
        // isNull is true both for a missing key and for an explicit JSON null, and either way
        // activeTopsInfo stays null, which is what hasActiveTops tests.
        activeTopsInfo = json.isNull(Param.ACTIVE_TOPS)?
                null : new ActiveTopAdsInfo(json.optJSONObject(Param.ACTIVE_TOPS));
        cashback = JSON.optString(json, Param.CASH_BACK_BALANCE);
        remaining = JSON.optString(json, Param.REMAINING_BALANCE);
        isBalanceHidden = json.optBoolean(Param.IS_BALANCE_HIDDEN, false);
    }

    /**
     * Builds a new list in array order; a missing array gives an empty list rather than null.
     */
    private List<BoostPremiumSubscription> parseBoosts(JSONArray array) {
        List<BoostPremiumSubscription> subscriptions = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++)
                subscriptions.add(new BoostPremiumSubscription(array.optJSONObject(i)));
        }
        return subscriptions;
    }

    private List<TopPremiumSubscription> parseTops(JSONArray array) {
        List<TopPremiumSubscription> subscriptions = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++)
                subscriptions.add(new TopPremiumSubscription(array.optJSONObject(i)));
        }
        return subscriptions;
    }

    /**
     * The total sum of user's cashback balance
     * @return nullable string with cashback balance
     */
    public String getTotalCashback() {
        return cashback;
    }

    /**
     * The total sum of user's remaining balance
     *
     * @return nullable string with remaining balance
     */
    public String getTotalRemaining() {
        return remaining;
    }

    public List<BoostPremiumSubscription> getBoosts() {
        return boosts;
    }

    public List<TopPremiumSubscription> getTops() {
        return tops;
    }

    public ActiveTopAdsInfo getActiveTopsInfo() {
        return activeTopsInfo;
    }

    public boolean hasActiveBoosts() {
        return boosts.size() > 0;
    }

    public boolean hasActiveTops() {
        return activeTopsInfo != null;
    }

    public boolean hasTopsToApply() {
        return tops.size() > 0;
    }

    /**
     * True if any of the three sources is present; for example no boosts and no tops but an active
     * top-ads block still counts as paid.
     */
    public boolean isUserPaid() {
        return boosts.size() > 0 || tops.size() > 0 || activeTopsInfo != null;
    }

    public boolean isBalanceHidden() {
        return isBalanceHidden;
    }

    /**
     * Tests only that the string is non-null; the value itself is not examined.
     */
    public boolean hasPositiveRemainingBalance() {
        return remaining != null;
    }

    public boolean hasPositiveCashbackBalance() {
        return cashback != null;
    }

    /**
     * Empty lists and a null active block are left out entirely; reading the result back yields
     * empty lists and a null block again, so the object's state survives the round trip.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        if (!boosts.isEmpty()) {
            JSONArray array = new JSONArray();
            for (BoostPremiumSubscription boost : boosts) {
                array.put(boost.toJSON());
            }
            json.put(Param.BOOSTS, array);
        }
        if (!tops.isEmpty()) {
            JSONArray array = new JSONArray();
            for (TopPremiumSubscription top : tops) {
                array.put(top.toJSON());
            }
            json.put(Param.TOPS, array);
        }
        if (activeTopsInfo != null) {
            json.putOpt(Param.ACTIVE_TOPS, activeTopsInfo.toJSON());
        }
        json.putOpt(Param.CASH_BACK_BALANCE, cashback);
        json.putOpt(Param.REMAINING_BALANCE, remaining);
        json.put(Param.IS_BALANCE_HIDDEN, isBalanceHidden);

        return json;
    }

    private static class Param {
        static final String BOOSTS = "boosts";
        static final String TOPS = "tops";
        static final String ACTIVE_TOPS = "tops_active";
        static final String CASH_BACK_BALANCE = "cashback";
        static final String REMAINING_BALANCE = "remaining";
        static final String IS_BALANCE_HIDDEN = "hide_balance";
    }
}
