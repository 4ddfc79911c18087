/*
 * Holds one ad's data in package-private fields that code in the same package fills, and exposes
 * them through getters, a few setters and derived values. Most getters return stored values
 * unchanged, including raw JSON for images, rating, seller and delivery info. The rest derive
 * their results: image URLs and a real-image check from the images array, a profile JSON from the
 * seller fields, HTML-ready description text, a number from the price string, and status checks
 * that compare the status string. getAdGUID prefers an explicit guid and otherwise takes one from
 * the share link.
 */
package ng.jiji.bl_entities.ad;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ng.jiji.bl_entities.ad.attributes.AdAttribute;
import ng.jiji.bl_entities.ad.badge.Badge;
import ng.jiji.bl_entities.ad.contact_buttons.AdButton;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class keeps all parameters of an ad.
 */
public class Ad implements IAdInfo {

    /**
     * Package-private, so only this package can create an ad; every field keeps its Java default
     * (null, 0 or false) until it is set.
     */
    Ad() {}

    public AdValuationInfo getPriceValuation() {
        return priceValuation;
    }

    AdValuationInfo priceValuation;

    int
            id,
            categoryId,
            favCount,
            regionId,
            topsCount,
            userId;

    /**
     * Defaults to false, so isDisallowedToDisplay reports true until code in this package sets the
     * flag.
     */
    boolean isAllowedToDisplay;

    boolean isUserAd;


    String
            status,
            shareLink,
            price,
            xListingID;

    String title;

    Map<String, Boolean> blocksMap;

    List
            <OpinionItem> feedbacks;

    boolean isFullData;

    public boolean isDisallowedToDisplay() {
        return !isAllowedToDisplay;
    }

    public boolean isFullData() {
        return isFullData;
    }

    /**
     * These flags default to false; of them, only isTop, isSentCV, isFavorite and canRenew have
     * public setters.
     */
    boolean isFavorite;
    boolean isTop;
    boolean isMostCtrAd;
    boolean isBoost;
    boolean appropriateStatusForTop;
    boolean canRenew;
    boolean isSentCV;
    boolean hasJijiDelivery;

    public boolean isSentCV() {
        return isSentCV;
    }

    public boolean hasJijiDelivery() {
        return hasJijiDelivery;
    }

    boolean canDownloadPdf;
    boolean canMakeOffer;

    public int getUserId() {
        return userId;
    }

    TrackingParams trackingParams;

    AdvertPaidInfo paidInfo;

    List<AdIconAttribute> iconAttributes;

    /**
     * Kept as raw JSON; hasRatingInfo checks only for null, not for content.
     */
    JSONObject rating;
    JSONObject sellerInfo;

    public boolean hasRatingInfo() {
        return rating != null;
    }

    public JSONObject getRatingInfo() {
        return rating;
    }

    public void setRatingInfo(JSONObject info) {
        rating = info;
    }

    public JSONObject getSellerInfo() {
        return sellerInfo;
    }

    public void setSellerInfo(JSONObject info) {
        this.sellerInfo = info;
    }

    public List<OpinionItem> getFeedbacks() {
        return feedbacks;
    }

    public void setFeedbacks(List<OpinionItem> feedbacks) {
        this.feedbacks = feedbacks;
    }

    public String getLongestTag() {
        return longestTag;
    }

    String longestTag;


    @Override
    public int getCategoryId() {
        return categoryId;
    }

    public int getRegionId() {
        return regionId;
    }

    /**
     * Returns the stored array itself, so changes made through it also affect getImageUrls and
     * hasImages.
     */
    public JSONArray getImages() {
        return images;
    }

    public AdvertPaidInfo getPaidInfo() {
        return paidInfo;
    }

    public boolean hasPriceHistory() {
        return hasPriceHistory;
    }

    boolean hasPriceHistory;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    String region;
    /**
     * Array of image objects; getImageUrls and hasImages read the "url" key of each element.
     */
    JSONArray images;


    /**
     * Builds a new list on each call, with one entry per array element in order, holding whatever
     * JSON.optString returns for "url". A null array gives an empty list, and an exception ends
     * the loop while keeping the entries added so far.
     */
    public ArrayList<String> getImageUrls() {
        ArrayList<String> result = new ArrayList<String>();
        if (images != null) {
            try {
                for (int i = 0; i < images.length(); ++i) {
                    JSONObject obj = images.optJSONObject(i);
                    result.add(JSON.optString(obj, "url"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    String publishDate;

    public String getPublishDate() {
        return publishDate;
    }

    JSONObject deliveryInfo;

    public JSONObject getDeliveryInfo() {
        return deliveryInfo;
    }

    /**
     * True when there is any delivery info object, even an empty one, or a non-empty store
     * address; for example, null delivery info with a store address of "" gives false.
     */
    public boolean hasDeliveryOrStoreAddressInfo() {
        if (deliveryInfo != null || (storeAddress != null && !storeAddress.isEmpty())) {
            return true;
        }
        return false;
    }

    String storeAddress;

    public String getStoreAddress() {
        return storeAddress;
    }

    String lastSeen;

    public String getLastSeen() {
        return lastSeen;
    }

    String pageViews;

    /**
     * Get page views
     *
     * @return pageViews
     */
    public String getPageViews() {
        return pageViews;
    }

    String userName;

    /**
     * Get user name
     *
     * @return userName
     */
    public String getUserName() {
        return userName;
    }

    boolean isUserVerified;

    public boolean isUserVerified() {
        return isUserVerified;
    }

    String userAvatarUrl;

    /**
     * Get user Avatar Url
     *
     * @return userAvatarUrl
     */
    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    /**
     * Check has photos or not.
     *
     * @return true, if has photos.
     */
    public boolean hasImages() {
        // Stops at the first element whose url is non-null and outside the no-image path; an array
        // holding only urls such as ".../static/img/no-image/1.png" gives false.
        if (images != null) {
            try {
                for (int i = 0; i < images.length(); ++i) {
                    JSONObject obj = images.optJSONObject(i);
                    String imageUrl = JSON.optString(obj, "url");
                    if (imageUrl != null && !imageUrl.contains("/static/img/no-image/")) {
                        return true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds a new object that holds only the seller fields that are not null; "verified" is added
     * only when true and never as false. A failing put is logged and the partly filled object is
     * returned.
     */
    public JSONObject getProfileInfo() {
        JSONObject profileInfo = new JSONObject();
        try {
            if (userName != null) {
                profileInfo.put("user_name", userName);
            }
            if (userAvatarUrl != null) {
                profileInfo.put("avatar_url", userAvatarUrl);
            }
            if (userPhone != null) {
                profileInfo.put("user_phone", userPhone);
            }
            if (lastSeen != null) {
                profileInfo.put("last_seen", lastSeen);
            }
            if (isUserVerified) {
                profileInfo.put("verified", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profileInfo;
    }


    String userPhone;

    /**
     * @return phone of the user
     */
    public String getUserPhone() {
        return userPhone;
    }

    String userRegistered;

    public String getUserRegistrationDate() {
        return userRegistered;
    }

    public String getPrice() {
        return price;
    }

    String priceText;

    public String getPriceText() {
        return priceText;
    }

    @Override
    public String getTitle() {
        return title;
    }

    List<String> titleLabels;

    public List<String> getTitleLabels() {
        return titleLabels;
    }

    List<AdAttribute> attributes;

    public List<AdAttribute> getAttributes() {
        return attributes;
    }

    public List<AdIconAttribute> getIconAttributes() {
        return iconAttributes;
    }

    String description;

    public String getDescriptionHtml() {
        return description;
    }

    /**
     * Returns a single space for null or blank text. Otherwise it trims, upper-cases the first
     * character, turns <br>, <BR/> and similar tags into <br />, turns each \n or \r\n into <br
     * />, and then folds triple breaks into double: "hi<BR>a\r\n\n\nb" becomes "Hi<br />a<br /><br
     * />b".
     */
    public String getDescriptionFormatted() {
        if (description == null)
            return " ";
        String formatted = description.trim();
        if (formatted.isEmpty())
            return " ";
        formatted = formatted.substring(0, 1).toUpperCase() + formatted.substring(1);
        return formatted
                .replaceAll("<[bB][rR]\\s*/?>", "<br />")
                .replaceAll("\\r*\\n", "<br />")
                .replace("<br /><br /><br />", "<br /><br />");
    }

    public int getId() {
        return id;
    }

    public boolean isTop() {
        return isTop;
    }

    public boolean isBoost() {
        return isBoost;
    }

    public int getTopsCount() {
        return topsCount;
    }

    public void setTopsCount(int count) {
        this.topsCount = count;
    }


    /**
     * Status checks compare the raw string exactly, so "Draft" or a null status is not a draft.
     */
    public boolean isDraft() {
        return "draft".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean canRenew() {
        return canRenew;
    }

    /**
     * Only the status "active" allows closing; canRenew and the other flags play no part.
     */
    public boolean canClose() {
        return "active".equals(status);
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean appropriateStatusForTop() {
        return appropriateStatusForTop;
    }

    public void setCanRenew(boolean canRenew) {
        this.canRenew = canRenew;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public boolean isMostCtrAd() {
        return isMostCtrAd;
    }

    public boolean canMakeOffer() {
        return canMakeOffer;
    }

    /**
     * Offer bounds as the filling code stored them; the getter returns them as stored, which may
     * be null.
     */
    Pair<Long, Long> makeOfferRange;

    public Pair<Long, Long> getMakeOfferRange() {
        return makeOfferRange;
    }

    boolean canViewContacts;

    public boolean canViewContacts() {
        return canViewContacts;
    }

    Badge badge;

    public Badge getBadge() {
        return badge;
    }

    @Override
    public String getXListingID() {
        return xListingID;
    }

    public boolean canDownloadPdf() {
        return canDownloadPdf;
    }

    public String getUserEmail() {
        return userEmail;
    }

    String userEmail;

    public boolean isShowEmail() {
        return showEmail;
    }

    boolean showEmail;

    public String getShareLink() {
        return shareLink;
    }

    List<AdButton> contactButtons;

    public List<AdButton> getContactButtons() {
        return contactButtons;
    }

    public Map<String, Boolean> getBlocksMap() {
        return blocksMap;
    }

    /**
     * @return store ad ID
     */
    @Override
    public long getAdID() {
        // The int id, widened to long.
        return getId();
    }

    /**
     * Removes every non-digit before parsing, so "₦ 1,250,000" gives 1250000 and "12.50" gives
     * 1250. A null, empty or digit-free price gives 0, as does a number too long for a long, the
     * last two through the caught exception.
     */
    @Override
    public long getPriceAmount() {
        try {
            return price != null && !price.isEmpty() ?
                    Long.parseLong(price.replaceAll("[^\\d]", "")) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * @return true if store ad is closed
     */
    public boolean isClosed() {
        return "closed".equals(getStatus());
    }

    /**
     * Sets text as price
     */
    public void setPriceText(String text) {
        priceText = text;
    }

    String priceType;

    public String getPriceType() {
        return priceType;
    }


    public String getUserResponseTime() {
        return userResponseTime;
    }

    String userResponseTime;


    public void setIsSentCV(boolean isSentCV) {
        this.isSentCV = isSentCV;
    }

    @Override
    public String getAdGUID() {

        if (guid != null) {
            return guid;
        }

        // fall back to the id embedded in the share link
        if (shareLink != null) {
            // Matches a dash, then letters and digits, then any one character, then "html". For
            // "…/red-car-abc123.html" the dash before "car" fails, and the match that starts at
            // "-abc123" returns "abc123".
            Pattern pattern = Pattern.compile("-([a-zA-Z0-9]+).html");
            Matcher matcher = pattern.matcher(shareLink);
            if (matcher.find() && matcher.groupCount() >= 1) {
                return matcher.group(1);
            }
        }
        // With no guid and no matching share link, the result is null.
        return null;
    }

    String guid;

    public int getFavCount() {
        return favCount;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setXListingID(String val) {
        this.xListingID = val;
    }

    @Override
    public TrackingParams getTrackingParams() {
        return trackingParams;
    }

}
