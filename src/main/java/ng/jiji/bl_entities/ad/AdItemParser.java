/*
 * Converts ad JSON objects into AdItem objects and AdItem objects back into JSON. Every
 * list-parsing entry point passes through parseList(List, List), which numbers the items from 1
 * and sends each to parseItem(o, pos). That method creates the item and fills it through
 * parseItem(o, item). On the way out, saveList and jsonify call saveItem, which writes the keys in
 * Param that parseItem reads back. The two constructor fields are used only while parsing: the
 * currency symbol builds a price text when none is supplied, and the user id decides whether an ad
 * belongs to the current user.
 */
package ng.jiji.bl_entities.ad;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ng.jiji.bl_entities.ad.attributes.AdItemAttribute;
import ng.jiji.bl_entities.ad.attributes.AdItemAttributeParser;
import ng.jiji.bl_entities.ad.badge.Badge;
import ng.jiji.bl_entities.ad.badge.PremiumBadgeParams;
import ng.jiji.bl_entities.ad.contact_buttons.AdButton;
import ng.jiji.bl_entities.ad.parsers.IItemStream;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.numbers.Numbers;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class AdItemParser implements IItemStream<AdItem> {

    /**
     * Put in front of the grouped number only when parseItem has to build the price text from
     * price and price_type.
     */
    private final String currencySymbol;
    /**
     * Set to -1 by the one-argument constructor; only a positive value is compared with the ad's
     * user_id.
     */
    private final int userId;
    public AdItemParser(String currencySymbol) {
        this.currencySymbol = currencySymbol;
        this.userId = -1;
    }

    public AdItemParser(String currencySymbol, int userId){
        this.currencySymbol = currencySymbol;
        this.userId = userId;
    }

    /**
     * optJSONObject returns null for an entry that is not an object, so such entries reach
     * parseItem as null rather than being skipped.
     */
    private void parseList(JSONArray arr, List<? super AdItem> res) {
        final int n = arr.length();
        List<JSONObject> objs = new ArrayList<>(n);
        for (int i = 0; i < n; ++i)
            objs.add(arr.optJSONObject(i));
        parseList(objs, res);
    }

    /**
     * mapIndexed counts from 0, so the first object gets position 1; a list_position key inside
     * the object later overrides this value.
     */
    public void parseList(List<? extends JSONObject> objs, List<? super AdItem> res) {
        //noinspection Convert2MethodRef
        Stream.of(objs)
                .mapIndexed((i, o) -> parseItem(o, i + 1))
                .forEach(res::add);
    }

    public List<AdItem> parseList(JSONArray arr) {
        final List<AdItem> res = new ArrayList<>(arr.length());
        parseList(arr, res);
        return res;
    }

    /**
     * Strings that fail to parse are dropped before numbering, so positions count only the parsed
     * ones; for example, ["{}", "bad", "{}"] gives positions 1 and 2.
     */
    public List<AdItem> parseList(String[] items) {
        final List<JSONObject> objs = Stream.of(items)
            .map(item -> {
                try { return new JSONObject(item); }
                catch (Exception e) { return null; }
            })
            .withoutNulls()
            .toList();
        List<AdItem> res = new ArrayList<>();
        parseList(objs, res);
        return res;
    }

    /**
     * Entries that are not AdItem are filtered out, so the result can be shorter than the input.
     */
    public List<JSONObject> saveList(List<? extends IListItem> items) {
        return Stream.of(items)
            .filter(i -> i instanceof AdItem)
            .map(i -> saveItem((AdItem)i))
            .toList();
    }

    public void saveList(List<AdItem> items, JSONArray res) {
        for (AdItem item : items) res.put(saveItem(item));
    }


    /**
     * pos becomes the default listPosition; parseItem(o, item) keeps it unless the JSON carries
     * list_position.
     */
    public AdItem parseItem(JSONObject o, int pos){
        final AdItem item = new AdItem();
        item.listPosition = pos;
        parseItem(o, item);
        return item;
    }

    @Override
    public AdItem parseItem(JSONObject o) {
        // Single items parsed this way default to position 0.
        return parseItem(o, 0);
    }

    /**
     * Fills the given item in place. The price text is chosen in this order: formatted_price
     * first, then a Salary attribute, then a text built from price and price_type. A missing key
     * falls back to a default such as 0, false, "" or null, as each call shows.
     */
    public void parseItem(JSONObject o, AdItem item) {

        item.id = o.optLong(Param.ID, 0);
        item.title = JSON.optString(o, Param.TITLE, "");
        item.hasJijiDelivery = o.optBoolean(Param.ADVERT_HAS_DELIVERY, false);
        item.originalPrice = JSON.optString(o, Param.PRICE, "");
        item.priceText = JSON.optString(o, Param.FORMATTED_PRICE);
        item.attributes = parseAttributes(o.optJSONArray(Param.ATTRIBUTES));
        item.priceType = JSON.optString(o, Param.PRICE_TYPE, "");

        // Reached only when formatted_price gave no value.
        if (item.priceText == null) {

            // try to get from attributes
            if (item.attributes != null) try {
                final Iterator<AdItemAttribute> it = item.attributes.iterator();
                while (it.hasNext()) {
                    final AdItemAttribute a = it.next();
                    final String aName = a.getName();
                    // Both prefixes are checked because "Expected Salary" does not start with
                    // "Salary". Only the first match is used.
                    if (aName != null && (aName.startsWith("Salary") || aName.startsWith("Expected Salary"))) {
                        item.priceText = a.getValue();
                        // The matched attribute is removed from item.attributes through the
                        // iterator, so it appears only as the price text.
                        it.remove();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // compose from main price + currency
            if (item.priceText == null) try {
                String price = "";
                if (item.originalPrice != null && !item.originalPrice.isEmpty()) {
                    // Locale.US gives comma grouping; for example, symbol "$" and price "1500000"
                    // give "$1,500,000", and price_type "Negotiable" then makes it "$1,500,000,
                    // Negotiable". If Numbers.parseLong or the formatting throws, the catch leaves
                    // priceText null.
                    price = String.format(Locale.US, "%s%,d",
                            currencySymbol,
                            Numbers.parseLong(item.originalPrice));
                }

                if (item.priceType != null && !item.priceType.isEmpty()) {
                    if (!price.isEmpty()) price += ", ";
                    price += item.priceType;
                }

                // When both price and price_type are empty, the text is "" rather than null.
                item.priceText = price;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        item.categoryId = o.optInt(Param.CATEGORY_ID, 0);
        item.parentCategoryId = o.optInt(Param.PARENT_CATEGORY_ID, 0);
        item.status = JSON.optString(o, Param.STATUS, null);

        // Discount
        if (item.originalPrice != null && !o.isNull(Param.OLD_PRICE)) try {
            final double newP = Numbers.parseLong(item.originalPrice),
                    oldP = Double.parseDouble(o.getString(Param.OLD_PRICE)
                            .replaceAll(",", "")
                            .replaceAll(" ", ""));
            // Requires a real reduction; an equal or higher new price leaves discount and oldPrice
            // untouched.
            if (newP > 0 && oldP > 0 && oldP > newP) {
                final long discount = Math.round(100. * newP / oldP);
                if (discount > 10 && discount < 100) {
                    item.discount = (discount - 100) + "%";
                    item.oldPrice = Math.round(oldP);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // img_url or image
        item.imgUrl = JSON.optString(o, Param.IMG_URL, null);
        // img_url takes priority; the "image" key is only a fallback.
        if (item.imgUrl == null)
            item.imgUrl = JSON.optString(o, "image");

        if (!o.isNull(Param.IMAGES)) try {
            item.images = o.optJSONArray(Param.IMAGES);
            // The first element of images is used only when neither img_url nor image gave a URL.
            // That element may be an object with a "url" key or a plain string.
            if (item.imgUrl == null && item.images != null && item.images.length() > 0) {
                JSONObject img = item.images.optJSONObject(0);
                item.imgUrl = img != null
                        ? JSON.optString(img, "url")
                        : item.images.optString(0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            item.regionId = o.optInt(Param.REGION_ID, 0);
            item.region = JSON.optString(o, Param.REGION, null);
        } catch (Exception e) {
            // If reading region fails, the region becomes "" instead of staying unset.
            item.region = "";
        }

        item.photoCount = o.optInt(Param.COUNT_IMAGES, 0);
        item.published = JSON.optString(o, Param.PUBLISHED, "");

        if (item.published.isEmpty()) {
            // date_long is multiplied by 1000, which treats it as seconds and turns it into
            // milliseconds. It is used only when published is empty.
            if (!o.isNull(Param.DATE_LONG))
                item.published = DateUtils.niceDayOrTime(o.optLong(Param.DATE_LONG) * 1000L);
        }
        item.userPhone = JSON.optString(o, Param.USER_PHONE, "");

        item.userId = o.optLong(Param.USER_ID, 0);

        // The ids are compared locally only when both the ad's user_id and this parser's userId
        // are known and positive. Otherwise the server's is_user_ad flag is used.
        if (item.userId > 0 && this.userId > 0)
            item.isUserAd = item.userId == this.userId;
        else
            item.isUserAd = o.optBoolean(Param.IS_USER_AD, false);

        // The description falls back from details to description to short_description, and ends as
        // "" if all three are empty.
        item.description = JSON.optString(o, Param.DETAILS, "");
        if (item.description.isEmpty()) {
            item.description = JSON.optString(o, Param.DESCRIPTION, "");
            if (item.description.isEmpty())
                item.description = JSON.optString(o, Param.SHORT_DESCRIPTION, "");
        }

        item.isTop = o.optBoolean(Param.IS_TOP, false);
        item.isBoost = o.optBoolean(Param.IS_BOOST, false);
        // Without a tops_count key, a top ad counts as 1 top and any other ad as 0.
        item.topsCount = o.optInt(Param.TOPS_COUNT, item.isTop ? 1 : 0);
        item.isOffline = o.optBoolean(Param.IS_OFFLINE, false);
        if (!o.isNull(Param.BADGE)) item.badge = new Badge(o.optJSONObject(Param.BADGE));
        final JSONObject badgeParams = o.optJSONObject(Param.BADGE_PARAMS);
        if (badgeParams != null) item.badgeParams = new PremiumBadgeParams(badgeParams);
        final JSONObject paidInfo = o.optJSONObject(Param.PAID_INFO);
        if (paidInfo != null) item.paidInfo = new AdvertPaidInfo(paidInfo);
        item.titleLabels = parseTitleLabels(o.optJSONArray(Param.TITLE_LABELS));
        item.isNew = o.optBoolean(Param.IS_NEW, false);
        item.xListingID = JSON.optString(o, Param.LISTING_ID);
        item.listPageNum = o.optInt(Param.LIST_PAGE_NUM);
        item.listHash = o.optInt(Param.ADS_HASH, 0);
        // The list_position key wins over the position given by the list parsers.
        item.listPosition = o.optInt(Param.LIST_POSITION, item.listPosition);
        // A present array always gives a non-null list, which may be empty. Entries that are not
        // objects, and buttons that AdButtonParser returns as null, are skipped.
        final JSONArray contactButtons = o.optJSONArray(Param.CONTACT_BUTTONS);
        if (contactButtons != null) {
            item.contactButtons = new ArrayList<>();
            for (int i = 0; i < contactButtons.length(); i++) {
                final JSONObject buttonObject = contactButtons.optJSONObject(i);
                if (buttonObject != null) {
                    final AdButton parsed = AdButtonParser.parse(buttonObject);
                    if (parsed != null) item.contactButtons.add(parsed);
                }
            }
        }
        item.userAvatarUrl = JSON.optString(o, Param.USER_AVATAR_URL);
        item.guid = JSON.optString(o, Param.GUID);
        item.blurredImageHash = JSON.optString(o, Param.BLURRED_IMAGE_HASH);
        item.eventParams = o.optJSONObject(Param.EVENT_PARAMS);
    }

    /**
     * Does the reverse of parseTitleLabels: each label becomes {"title": label}. A null list gives
     * null, so saveItem writes no key.
     */
    private JSONArray saveTitleLabels(List<String> labels) {
        if (labels == null) return null;
        final JSONArray res = new JSONArray();
        try {
            for (String label : labels) res.put(new JSONObject().put("title", label));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Gives null when the key is absent, so an absent key and an empty array stay distinct. Labels
     * that are not objects, or that have no title, are dropped.
     */
    private List<String> parseTitleLabels(JSONArray titleLabels) {
        if (titleLabels == null) return null;
        List<String> res = new ArrayList<>();
        try {
            for (int i = 0; i < titleLabels.length(); i++) {
                final JSONObject label = titleLabels.optJSONObject(i);
                if (label != null) {
                    final String title = JSON.optString(label, "title");
                    if (title != null) res.add(title);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    JSONObject saveItem(AdItem item) {
        final JSONObject res = new JSONObject();
        saveItem(item, res);
        return res;
    }

    /**
     * putOpt skips null values, and most numbers and flags are written only when positive or true,
     * so on a later parse the missing key falls back to the same 0 or false default. priceText is
     * saved as formatted_price, so a reparse takes the text as-is instead of rebuilding it. The
     * discount string is not saved; a reparse derives it again from price and old_price. An
     * exception stops at the failing field, and the partly filled object is still returned.
     */
    private void saveItem(AdItem item, JSONObject res) {
        try {
            res.put(Param.ID, item.id);
            res.put(Param.TITLE, item.title);
            res.putOpt(Param.PRICE, item.originalPrice);
            res.putOpt(Param.IMG_URL, item.imgUrl);
            res.putOpt(Param.REGION, item.region);
            res.putOpt(Param.PUBLISHED, item.published);
            res.putOpt(Param.USER_PHONE, item.userPhone);
            if (item.attributes != null && !item.attributes.isEmpty()) {
                final JSONArray a = new JSONArray();
                for (AdItemAttribute i : item.attributes)
                    a.put(AdItemAttributeParser.toJSON(i));
                res.putOpt(Param.ATTRIBUTES, a);
            }
            // The description is saved under details, which is the first key parseItem reads for
            // it.
            res.putOpt(Param.DETAILS, item.description);
            res.putOpt(Param.IMAGES, item.images);
            res.putOpt(Param.STATUS, item.status);
            res.putOpt(Param.LISTING_ID, item.xListingID);
            res.put(Param.IS_TOP, item.isTop);
            res.put(Param.IS_BOOST, item.isBoost);
            res.putOpt(Param.ORIGINALITY, item.originality);
            res.put(Param.IS_USER_AD, item.isUserAd);
            // formatted_price
            res.putOpt(Param.FORMATTED_PRICE, item.priceText);

            // badge
            if (item.badge != null) res.put(Param.BADGE, item.badge.getAsJson());

            // badge_params
            if (item.badgeParams != null) res.put(Param.BADGE_PARAMS, item.badgeParams.getAsJson());

            // paid_info
            if (item.paidInfo != null) res.put(Param.PAID_INFO, item.paidInfo.toJSON());

            // numbers
            res.put(Param.LIST_PAGE_NUM, item.listPageNum);
            res.put(Param.LIST_POSITION, item.listPosition);
            res.put(Param.ADS_HASH, item.listHash);
            // HAS_DELIVERY holds the same key string that parseItem reads as ADVERT_HAS_DELIVERY.
            if (item.hasJijiDelivery)
                res.put(Param.HAS_DELIVERY, true);

            // Without this key, a reparse gives a top ad a tops_count of 1, so the count is
            // written only for top ads.
            if (item.isTop)
                res.put(Param.TOPS_COUNT, item.topsCount);

            if (item.priceType != null && !item.priceType.isEmpty())
                res.put(Param.PRICE_TYPE, item.priceType);

            if (item.regionId > 0)
                res.put(Param.REGION_ID, item.regionId);

            if (item.photoCount > 0)
                res.put(Param.COUNT_IMAGES, item.photoCount);

            if (item.userId > 0)
                res.put(Param.USER_ID, item.userId);

            if (item.categoryId > 0)
                res.put(Param.CATEGORY_ID, item.categoryId);

            if (item.parentCategoryId > 0)
                res.put(Param.PARENT_CATEGORY_ID, item.parentCategoryId);

            if (item.isOffline)
                res.put(Param.IS_OFFLINE, true);

            if (item.isNew) res.put(Param.IS_NEW, true);

            if (item.oldPrice > 0) res.put(Param.OLD_PRICE, item.oldPrice);

            if (item.contactButtons != null && !item.contactButtons.isEmpty()) {
                final JSONArray buttons = new JSONArray();
                for (AdButton button : item.contactButtons)
                    buttons.put(AdButtonParser.toJSON(button));
                res.put(Param.CONTACT_BUTTONS, buttons);
            }

            res.putOpt(Param.USER_AVATAR_URL, item.userAvatarUrl);
            res.putOpt(Param.GUID, item.guid);
            res.putOpt(Param.BLURRED_IMAGE_HASH, item.blurredImageHash);
            res.putOpt(Param.EVENT_PARAMS, item.eventParams);

            if (item.titleLabels != null) {
                res.put(Param.TITLE_LABELS, saveTitleLabels(item.titleLabels));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null rather than an empty list when the array is absent or empty; parseItem's Salary
     * lookup checks for that null. Each element's index is passed to the attribute parser, and
     * elements it rejects as null are dropped.
     */
    private List<AdItemAttribute> parseAttributes(JSONArray o) {
        if (o == null || o.length() == 0) return null;
        List<AdItemAttribute> res = new ArrayList<>();
        for (int i = 0; i < o.length(); ++i) {
            AdItemAttribute a = AdItemAttributeParser.from(o.opt(i), i);
            if (a != null) res.add(a);
        }
        return res;
    }


    @Override
    public boolean shouldJsonify(Object obj) {
        return obj instanceof AdItem;
    }

    /**
     * The cast assumes the caller checked shouldJsonify first; any other object fails here with a
     * ClassCastException.
     */
    @Override
    public JSONObject jsonify(Object obj) {
        return saveItem((AdItem)obj);
    }

    /**
     * The JSON keys shared by parseItem and saveItem; changing one changes both the reading and
     * the writing side.
     */
    static class Param {
        static final String FORMATTED_PRICE = "formatted_price";
        static final String ID = "id";
        static final String TITLE = "title";
        static final String ADVERT_HAS_DELIVERY = "has_delivery";
        static final String PRICE = "price";
        static final String IMG_URL = "img_url";
        static final String IMAGES = "images";
        static final String REGION = "region";
        static final String REGION_ID = "region_id";
        static final String PUBLISHED = "published";
        static final String USER_PHONE = "user_phone";
        static final String USER_ID = "user_id";
        static final String COUNT_IMAGES = "count_images";
        static final String ATTRIBUTES = "attributes";
        static final String DETAILS = "details";
        static final String DESCRIPTION = "description";
        static final String SHORT_DESCRIPTION = "short_description";
        static final String IS_TOP = "is_top";
        static final String IS_BOOST = "is_boost";
        static final String TOPS_COUNT = "tops_count";
        static final String CATEGORY_ID = "category_id";
        static final String IS_OFFLINE = "is_offline";
        static final String OLD_PRICE = "old_price";
        static final String PRICE_TYPE = "price_type";
        static final String PARENT_CATEGORY_ID = "parent_category_id";
        static final String STATUS = "status";
        static final String LISTING_ID = "X-Listing-ID";
        static final String LIST_PAGE_NUM = "list_page_num";
        static final String LIST_POSITION = "list_position";
        static final String USER_AVATAR_URL = "user_avatar_url";
        static final String IS_NEW = "new";
        static final String HAS_DELIVERY = "has_delivery";
        static final String ADS_HASH = "ads_hash";
        static final String IS_USER_AD = "is_user_ad";
        static final String DATE_LONG = "date_long";
        static final String BADGE = "badge";
        static final String CONTACT_BUTTONS = "contact_buttons";
        static final String GUID = "guid";
        static final String BLURRED_IMAGE_HASH = "image_blur";
        static final String EVENT_PARAMS = "event_params";
        static final String BADGE_PARAMS = "badge_params";
        static final String ORIGINALITY = "originality";
        static final String PAID_INFO = "paid_info";
        static final String TITLE_LABELS = "title_labels";
    }
}
