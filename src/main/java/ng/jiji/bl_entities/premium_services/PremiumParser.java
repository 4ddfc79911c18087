/*
 * Converts premium service packages between the server's JSON shape and PremiumServiceItem, in
 * both directions. parsePremiumServiceItem reads each key named in Param, using parseTypeSlug,
 * parseAdvantages and parseRemainings for coded or nested values, while toJSON writes the same
 * keys back, using getTypeSlug for the type. The two are near inverses: toJSON emits only
 * advantages_v2, never writes package_id, and skips duration, remainings, promo days and power
 * when they hold nothing, and the parser falls back to defaults when those keys are absent. Every
 * member is static and holds no state, so calls may come in any order.
 */
package ng.jiji.bl_entities.premium_services;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumParser {

    /**
     * JSON key names, package-private so only code in this package can name them. Some share a
     * string: REMAININGS_PKG_ID and ID are both "id", and the REMAININGS_PKG_* and POWER_* keys
     * are looked up inside their nested objects, not at the top level.
     */
    public static class Param {
        static final String MAIN_TYPE = "main_type";
        static final String SUCCESS_URL = "success_url";
        static final String CLOSE_URL = "close_url";
        static final String PAYMENT_URL = "payment_url";
        static final String AMOUNT = "amount";
        static final String TOTAL_DISCOUNT = "total_discount";
        static final String PERSONAL_DISCOUNT_PERCENT = "personal_discount_percent";
        static final String PRICE = "price";
        static final String PRICE_OLD = "price_old";
        static final String PRICE_FOR_ITEM = "price_for_item";
        static final String ADVANTAGE_MAIN = "advantage_main";
        static final String PACKAGE_SALE_TEXT = "package_sale_text";
        static final String TITLE = "title";
        static final String ORIG_TITLE = "orig_title";
        static final String DURATION = "duration";
        static final String TYPE = "type";
        static final String SLUG = "slug";
        static final String AMOUNT_TEXT = "amount_text";
        static final String BUTTON_TEXT = "button_text";
        static final String CAN_BUY = "can_buy";
        static final String ID = "id";
        static final String IS_ACTIVE = "is_active";
        static final String PERSONAL_DISCOUNT_PERCENT_TEXT = "personal_discount_percent_text";
        static final String PERSONAL_DISCOUNT_PERCENT_TEXT_SHORT = "personal_discount_percent_text_short";
        static final String PRICE_FOR_ITEM_TEXT = "price_for_item_text";
        static final String PRICE_OLD_TEXT = "price_old_text";
        static final String PRICE_TEXT = "price_text";
        static final String PRICE_UPGRADE = "price_upgrade";
        static final String PRICE_UPGRADE_TEXT = "price_upgrade_text";
        static final String PACKAGE_SALE_TITLE = "package_sale_title";
        static final String TOTAL_DISCOUNT_TEXT = "total_discount_text";
        static final String ACTIVE_FROM = "active_from";
        static final String ACTIVE_TO = "active_to";
        static final String DURATION_TEXT = "duration_text";
        static final String CASHBACK = "cashback";
        static final String REMAININGS = "remainings";
        static final String REMAININGS_PACKAGES = "packages";
        static final String REMAININGS_PKG_ID = "id";
        static final String REMAININGS_PKG_NAME = "name";
        static final String REMAININGS_PKG_MONEY = "money";
        static final String REMAININGS_PKG_MONEY_TEXT = "money_text";
        static final String CASHBACK_TEXT = "cashback_text";
        static final String CASHBACK_INFO = "cashback_info";
        static final String HAS_BOOSTERS = "has_boosters";
        static final String BOOSTERS_ADVANTAGE = "boosters_advantage";
        static final String IS_RECOMMENDED = "is_recommended";
        static final String IS_SELECTED = "is_selected";
        static final String RECOMMENDATION_TEXT = "recommendation_text";
        static final String ADVANTAGES = "advantages";
        static final String ADVANTAGES_V2 = "advantages_v2";
        static final String PACKAGE_ID = "package_id";
        static final String PACKAGE_USE_TOP = "use_available_top";
        static final String FOOTNOTES = "footnotes";
        final static String CALL_TO_MANAGER = "call_to_manager";
        final static String PROMO_ADDITIONAL_DAYS = "additional_free_days";
        final static String CATEGORY = "category";
        final static String TRIAL_PROMO_TEXT = "trial_promo_text";
        final static String TRIAL_PROMO_HEADER = "trial_promo_header";
        static final String POWER = "power";
        static final String POWER_VALUE = "value";
        static final String POWER_TEXT = "text";
    }

    /**
     * Wire strings for main_type; the parser maps both FREE and POST_FREE to one enum value, while
     * the writer only ever emits FREE.
     */
    private static final class TypeSlug {
        private static final String TOP = "top";
        private static final String BOOST = "boost";
        private static final String FREE = "free";
        private static final String VIP_PLUS = "vip+";
        private static final String RECHARGE_BALANCE = "recharge_balance";
        private static final String POST_FREE = "post_free";
    }

    /**
     * Builds an item from one package object; no missing key throws, since every read uses an opt
     * method, but o itself must not be null. Numbers default to 0 and booleans to false when
     * absent or not convertible.
     */
    public static PremiumServiceItem parsePremiumServiceItem(JSONObject o) {
        PremiumServiceItem item = new PremiumServiceItem();
        // An unknown or missing main_type leaves type null, and the raw string is not kept
        // anywhere.
        item.type = parseTypeSlug(JSON.optString(o, Param.MAIN_TYPE));
        item.paymentUrl = JSON.optString(o, Param.PAYMENT_URL);
        item.closeUrl = JSON.optString(o, Param.CLOSE_URL);
        item.successUrl = JSON.optString(o, Param.SUCCESS_URL);
        item.amount = o.optInt(Param.AMOUNT);
        item.durationDays = o.optInt(Param.DURATION, 0);
        item.amountText = JSON.optString(o, Param.AMOUNT_TEXT);
        // amountText must be set before this, because a missing duration_text falls back to what
        // getAmountText() returns.
        String durationText = JSON.optString(o, Param.DURATION_TEXT);
        if (durationText == null) {
            durationText = item.getAmountText();
        }
        item.durationText = durationText;
        // type is a free-form subtype string, kept separately from main_type, which is mapped to
        // an enum.
        item.subType = JSON.optString(o, Param.TYPE);
        item.slug = JSON.optString(o, Param.SLUG);
        item.price = o.optLong(Param.PRICE);
        item.oldPrice = o.optLong(Param.PRICE_OLD);
        item.saleText = JSON.optString(o, Param.PACKAGE_SALE_TEXT);
        item.advantageMain = JSON.optString(o, Param.ADVANTAGE_MAIN);
        item.priceForItem = o.optLong(Param.PRICE_FOR_ITEM);
        item.title = JSON.optString(o, Param.TITLE);
        item.originalTitle = JSON.optString(o, Param.ORIG_TITLE);
        item.totalDiscountSum = o.optLong(Param.TOTAL_DISCOUNT);
        item.personalDiscountPercent = o.optInt(Param.PERSONAL_DISCOUNT_PERCENT);
        item.category = JSON.optString(o, Param.CATEGORY);
        // advantages_v2 wins whenever the key exists, even if its value is not an array; then
        // optJSONArray gives null and advantages stays null without trying the older advantages
        // key. With neither key the field is left untouched.
        if (o.has(Param.ADVANTAGES_V2)) {
            item.advantages = parseAdvantages(o.optJSONArray(Param.ADVANTAGES_V2));
        } else if (o.has(Param.ADVANTAGES)) {
            item.advantages = parseAdvantages(o.optJSONArray(Param.ADVANTAGES));
        }

        item.callToManager = o.optBoolean(Param.CALL_TO_MANAGER, false);
        item.promoAdditionalDays = o.optInt(Param.PROMO_ADDITIONAL_DAYS, 0);
        item.trialPromoText = JSON.optString(o, Param.TRIAL_PROMO_TEXT);
        item.trialPromoHeader = JSON.optString(o, Param.TRIAL_PROMO_HEADER);
        item.isRecommended = o.optBoolean(Param.IS_RECOMMENDED, false);
        item.isSelected = o.optBoolean(Param.IS_SELECTED, false);
        item.recommendationText = JSON.optString(o, Param.RECOMMENDATION_TEXT);

        // A missing or non-array footnotes value reaches parseStringList as null.
        item.footnotes = JSON.parseStringList(o.optJSONArray(Param.FOOTNOTES));

        item.buttonText = JSON.optString(o, Param.BUTTON_TEXT);
        item.canBuy = o.optBoolean(Param.CAN_BUY);
        // packageId and id each fall back to the other key: an object with only "id":"p7" gets
        // packageId "p7", and one with only "package_id":"p9" gets id "p9". Since toJSON writes id
        // but never package_id, a round trip sets packageId to id.
        String packageId = JSON.optString(o, Param.PACKAGE_ID);
        item.packageId = packageId == null? JSON.optString(o, Param.ID) : packageId;
        item.id = JSON.optString(o, Param.ID);
        if (item.id == null) {
            item.id = packageId;
        }
        item.isActive = o.optBoolean(Param.IS_ACTIVE);
        item.personalDiscountPercentText = JSON.optString(o, Param.PERSONAL_DISCOUNT_PERCENT_TEXT);
        item.personalDiscountPercentTextShort = JSON.optString(o, Param.PERSONAL_DISCOUNT_PERCENT_TEXT_SHORT);
        item.priceForItemText = JSON.optString(o, Param.PRICE_FOR_ITEM_TEXT);
        item.priceOldText = JSON.optString(o, Param.PRICE_OLD_TEXT);
        item.priceText = JSON.optString(o, Param.PRICE_TEXT);
        item.priceUpgrade = JSON.optString(o, Param.PRICE_UPGRADE);
        item.priceUpgradeText = JSON.optString(o, Param.PRICE_UPGRADE_TEXT);
        item.titleShort = JSON.optString(o, Param.PACKAGE_SALE_TITLE);
        item.totalDiscountText = JSON.optString(o, Param.TOTAL_DISCOUNT_TEXT);
        item.activeFrom = JSON.optString(o, Param.ACTIVE_FROM);
        item.activeTo = JSON.optString(o, Param.ACTIVE_TO);
        item.cashbackInfo = JSON.optString(o, Param.CASHBACK_INFO);
        // Cashback and its text live inside the remainings object, not at the top level; without
        // that object the list is null and cashback 0, the same values toJSON treats as nothing to
        // write.
        JSONObject remainingsObject = o.optJSONObject(Param.REMAININGS);
        if (remainingsObject == null) {
            item.remainings = null;
            item.cashback = 0;
            item.cashbackText = null;
        } else {
            item.remainings = parseRemainings(remainingsObject.optJSONArray(Param.REMAININGS_PACKAGES));
            item.cashback = remainingsObject.optLong(Param.CASHBACK, 0);
            item.cashbackText = JSON.optString(remainingsObject, Param.CASHBACK_TEXT);
        }

        item.hasBoosters = o.optBoolean(Param.HAS_BOOSTERS, false);
        item.boostersAdvantage = JSON.optString(o, Param.BOOSTERS_ADVANTAGE);

        // Without a power object, power and powerText are left untouched.
        JSONObject powerObject = o.optJSONObject(Param.POWER);
        if (powerObject != null) {
            item.power = powerObject.optInt(Param.POWER_VALUE, 0);
            item.powerText = JSON.optString(powerObject, Param.POWER_TEXT);
        }

        return item;
    }

    @Nullable
    private static PremiumServiceType parseTypeSlug(String slug) {
        if (slug == null) {
            return null;
        }
        switch (slug) {
            case TypeSlug.TOP: return PremiumServiceType.TOP;
            case TypeSlug.BOOST: return PremiumServiceType.BOOST;
            case TypeSlug.VIP_PLUS: return PremiumServiceType.VIP_PLUS;
            case TypeSlug.FREE:
            case TypeSlug.POST_FREE:
                return PremiumServiceType.FREE;
            case TypeSlug.RECHARGE_BALANCE:
                return PremiumServiceType.RECHARGE_BALANCE;
            default: return null;
        }
    }

    @Nullable
    private static List<RemainingPackageInfo> parseRemainings(JSONArray packagesArray) {
        if (packagesArray == null) {
            return null;
        }
        List<RemainingPackageInfo> remainings = new ArrayList<>();
        for (int i = 0; i < packagesArray.length(); i++) {
            remainings.add(new RemainingPackageInfo(packagesArray.optJSONObject(i)));
        }
        return remainings;
    }

    @Nullable
    private static List<PremiumAdvantage> parseAdvantages(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<PremiumAdvantage> advantages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object o = array.opt(i);
            if (o instanceof JSONObject){
                advantages.add(new PremiumAdvantage((JSONObject) o));
            } else if (o instanceof String) {
                advantages.add(new PremiumAdvantage((String) o));
            }
        }
        return advantages;
    }

    /**
     * putOpt skips null values, so null strings leave their key out, while primitives are boxed
     * and always written, including zero prices and false flags.
     */
    public static JSONObject toJSON(PremiumServiceItem item) {
        JSONObject o = new JSONObject();
        try {
            o.putOpt(Param.MAIN_TYPE, getTypeSlug(item.type));
            o.putOpt(Param.PAYMENT_URL, item.paymentUrl);
            o.putOpt(Param.CLOSE_URL, item.closeUrl);
            o.putOpt(Param.SUCCESS_URL, item.successUrl);
            o.putOpt(Param.PERSONAL_DISCOUNT_PERCENT, item.personalDiscountPercent);
            o.putOpt(Param.TOTAL_DISCOUNT, item.totalDiscountSum);
            o.putOpt(Param.AMOUNT, item.amount);
            // A duration of 0 or less is left out; the parser reads a missing duration as 0, so
            // negative values do not survive a round trip.
            if (item.durationDays > 0) {
                o.putOpt(Param.DURATION, item.durationDays);
            }
            o.putOpt(Param.DURATION_TEXT, item.durationText);
            o.putOpt(Param.PRICE, item.price);
            o.putOpt(Param.PRICE_OLD, item.oldPrice);
            o.putOpt(Param.PRICE_FOR_ITEM, item.priceForItem);
            o.putOpt(Param.ADVANTAGE_MAIN, item.advantageMain);
            o.putOpt(Param.PACKAGE_SALE_TEXT, item.saleText);
            o.putOpt(Param.TITLE, item.title);
            o.putOpt(Param.ORIG_TITLE, item.originalTitle);
            o.putOpt(Param.SLUG, item.slug);
            o.putOpt(Param.TYPE, item.subType);
            o.putOpt(Param.AMOUNT_TEXT, item.amountText);
            o.putOpt(Param.BUTTON_TEXT, item.buttonText);
            o.putOpt(Param.CAN_BUY, item.canBuy);
            o.putOpt(Param.ID, item.id);
            o.putOpt(Param.IS_ACTIVE, item.isActive);
            o.putOpt(Param.PERSONAL_DISCOUNT_PERCENT_TEXT, item.personalDiscountPercentText);
            o.putOpt(Param.PERSONAL_DISCOUNT_PERCENT_TEXT_SHORT, item.personalDiscountPercentTextShort);
            o.putOpt(Param.PRICE_FOR_ITEM_TEXT, item.priceForItemText);
            o.putOpt(Param.PRICE_OLD_TEXT, item.priceOldText);
            o.putOpt(Param.PRICE_TEXT, item.priceText);
            o.putOpt(Param.PRICE_UPGRADE, item.priceUpgrade);
            o.putOpt(Param.PRICE_UPGRADE_TEXT, item.priceUpgradeText);
            o.putOpt(Param.PACKAGE_SALE_TITLE, item.titleShort);
            o.putOpt(Param.TOTAL_DISCOUNT_TEXT, item.totalDiscountText);
            o.putOpt(Param.ACTIVE_FROM, item.activeFrom);
            o.putOpt(Param.ACTIVE_TO, item.activeTo);
            // The remainings object is written only when it carries something: a cashback text, a
            // positive cashback, or a non-empty package list. For example cashback 0, null text
            // and an empty list write no remainings key, and parsing that back gives a null list
            // rather than an empty one.
            if ((item.cashbackText != null) ||
                (item.cashback > 0) ||
                ((item.remainings != null) && !item.remainings.isEmpty())) {
                JSONObject remainings = new JSONObject();
                if (item.cashback > 0) {
                    remainings.put(Param.CASHBACK, item.cashback);
                }
                remainings.putOpt(Param.CASHBACK_TEXT, item.cashbackText);
                if ((item.remainings != null) && !item.remainings.isEmpty()) {
                    JSONArray array = new JSONArray();
                    for (RemainingPackageInfo pkgInfo : item.remainings) {
                        array.put(pkgInfo.asJSON());
                    }
                    remainings.put(Param.REMAININGS_PACKAGES, array);
                }
                o.put(Param.REMAININGS, remainings);
            }
            o.putOpt(Param.CASHBACK_INFO, item.cashbackInfo);
            o.putOpt(Param.HAS_BOOSTERS, item.hasBoosters);
            o.putOpt(Param.BOOSTERS_ADVANTAGE, item.boostersAdvantage);
            o.putOpt(Param.IS_RECOMMENDED, item.isRecommended);
            o.putOpt(Param.IS_SELECTED, item.isSelected);
            o.putOpt(Param.RECOMMENDATION_TEXT, item.recommendationText);

            // Advantages always go out under advantages_v2, the key the parser checks first.
            if (item.getAdvantages() != null) {
                JSONArray array = new JSONArray();
                for (PremiumAdvantage a: item.getAdvantages()) {
                    array.put(a.toJSON());
                }
                o.put(Param.ADVANTAGES_V2, array);
            }


            // Has its own catch so a failure while building footnotes skips only that key, and the
            // fields after it are still written.
            try {
                o.putOpt(Param.FOOTNOTES, JSON.stringArray(item.footnotes));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always written, unlike promo days, which appear only when hasPromoAdditionalDays()
            // is true.
            o.put(Param.CALL_TO_MANAGER, item.shouldCallToManager());
            if (item.hasPromoAdditionalDays()) {
                o.put(Param.PROMO_ADDITIONAL_DAYS, item.getAdditionalPromoDays());
            }
            o.putOpt(Param.TRIAL_PROMO_TEXT, item.getTrialPromoText());
            o.putOpt(Param.TRIAL_PROMO_HEADER, item.getTrialPromoHeader());
            o.putOpt(Param.CATEGORY, item.getCategory());

            // A zero power omits the whole power object, text included, so the parser then leaves
            // both fields untouched.
            if (item.power != 0) {
                o.put(Param.POWER, (new JSONObject())
                    .put(Param.POWER_VALUE, item.power)
                    .putOpt(Param.POWER_TEXT, item.powerText)
                );
            }

        } catch (JSONException e) {
            // A JSONException stops the remaining puts, and the partly filled object is still
            // returned rather than null.
            e.printStackTrace();
        }
        return o;
    }

    @Nullable
    private static String getTypeSlug(PremiumServiceType type) {
        if (type != null) {
            switch (type) {
                case TOP: return TypeSlug.TOP;
                case BOOST: return TypeSlug.BOOST;
                case VIP_PLUS: return TypeSlug.VIP_PLUS;
                case FREE: return TypeSlug.FREE;
                case RECHARGE_BALANCE: return TypeSlug.RECHARGE_BALANCE;
            }
        }
        return null;
    }
}
