/*
 * Builds one AdItem for tests with fixed values in almost every field, so a save-and-parse round
 * trip can be compared field by field. Only the list position varies per call. It includes a badge
 * and premium badge parameters, built from small literal JSON objects.
 */
package ng.jiji.bl_entities.ad;

import ng.jiji.bl_entities.ad.badge.Badge;
import ng.jiji.bl_entities.ad.badge.PremiumBadgeParams;

import org.json.JSONObject;

public class AdItemTestFactory {
    /**
     * listPosition is the only field taken from the caller, so several calls give items that
     * differ only in position.
     */
    public static AdItem createTestAdItem(int listPosition) {

        final AdItem item = new AdItem();
        item.listPosition = listPosition;
        item.isOffline = true;
        item.isUserAd = true;
        item.updateDate = 123456789L;
        item.published = "published";
        item.description = "description";
        item.id = 123L;
        item.priceText = "100000";
        item.originalPrice = "110000";
        item.priceType = "priceType";
        item.imgUrl = "imgUrl";
        item.images = null;
        item.region = "region";
        item.userId = 12345L;
        item.userPhone = "user_phone";
        item.photoCount = 2;
        item.attributes = null;
        item.isTop = true;
        item.topsCount = 5;
        item.isBoost = true;
        item.categoryId = 1234;
        item.regionId = 2345;
        item.discount = "10000";
        item.oldPrice = 110000L;
        item.hasJijiDelivery = true;
        item.status = "status";
        item.listHash = 1234567;
        item.isNew = true;

        // org.json declares a checked JSONException on put, so failures are rethrown unchecked;
        // this keeps the factory free of a throws clause.
        try {
            item.badge = new Badge(new JSONObject()
                    .put("slug", "slug")
                    .put("label", "label")
            );
            item.badgeParams = new PremiumBadgeParams(new JSONObject()
                    .put("aside_color", "aside_color")
                    .put("bg_color", "bg_color")
                    .put("label", "label")
                    .put("service_type", "service_type")
                    .put("slug", "slug")
                    .put("text_color", "text_color")
            );
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        item.xListingID = "xListingID";
        // originality is one of the fields saveItem writes when it is not null.
        item.originality = "replica";

        return item;
    }
}
