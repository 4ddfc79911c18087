/*
 * A mutable model of one ad as it appears in a list. It holds listing, price, seller, premium and
 * list-placement fields, and derives views from them: the price fallback, the premium and top
 * rules, sold status, a numeric price and an HTML text built from attributes and description. The
 * copy constructor and getCopy give a shallow copy. The list placement set by setSourceListParams
 * takes part in equals and hashCode, so the same ad at two different list positions is not equal.
 */
package ng.jiji.bl_entities.ad;

import com.annimon.stream.Objects;
import com.annimon.stream.Stream;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.bl_entities.ad.attributes.AdItemAttribute;
import ng.jiji.bl_entities.ad.badge.Badge;
import ng.jiji.bl_entities.ad.badge.PremiumBadgeParams;
import ng.jiji.bl_entities.ad.contact_buttons.AdButton;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdItem implements IListItem, IAdInfo {
    /**
     * Defaults to an empty string so that getDescriptionOrAttrs can lowercase and split it on a
     * fresh instance; setTitle stores whatever it is given.
     */
    String title = "";
    long id;
    boolean isOffline;
    protected boolean isUserAd;
    long updateDate;
    String published;
    String description;
    String priceText;
    String originalPrice;
    String priceType;
    String imgUrl;
    JSONArray images;
    String region;
    long userId;
    String userPhone;
    int photoCount;
    List<AdItemAttribute> attributes;
    /**
     * Either this flag or a positive topsCount makes isTop() return true; read the derived getters
     * rather than these two fields.
     */
    boolean isTop;
    int topsCount;
    boolean isBoost;
    int categoryId;
    int parentCategoryId;
    int regionId;

    String discount;
    long oldPrice;

    boolean hasJijiDelivery;

    protected String status;

    /**
     * Set together with listPosition and listPageNum by setSourceListParams; listHash and
     * listPosition are compared in equals, listPageNum is not.
     */
    int listHash;

    boolean isNew;
    Badge badge;
    PremiumBadgeParams badgeParams;

    List<AdButton> contactButtons;

    String userAvatarUrl;

    int listPosition;
    int listPageNum;

    String xListingID;
    String originality;
    String guid;

    AdvertPaidInfo paidInfo;

    String blurredImageHash;

    JSONObject eventParams;

    List<String> titleLabels;

    public AdItem() {
    }

    public AdItem(long id) {
        this.id = id;
    }

    /**
     * Copies every field by plain assignment, so reference fields such as images, attributes,
     * contactButtons, badge, paidInfo, eventParams and titleLabels are shared by the original and
     * the copy, and changing a shared list shows in both.
     */
    public AdItem(AdItem another) {
        this.title = another.title;
        this.isOffline = another.isOffline;
        this.isUserAd = another.isUserAd;
        this.updateDate = another.updateDate;
        this.published = another.published;
        this.description = another.description;
        this.id = another.id;
        this.priceText = another.priceText;
        this.originalPrice = another.originalPrice;
        this.priceType = another.priceType;
        this.imgUrl = another.imgUrl;
        this.images = another.images;
        this.region = another.region;
        this.userId = another.userId;
        this.userPhone = another.userPhone;
        this.photoCount = another.photoCount;
        this.attributes = another.attributes;
        this.isTop = another.isTop;
        this.topsCount = another.topsCount;
        this.isBoost = another.isBoost;
        this.categoryId = another.categoryId;
        this.parentCategoryId = another.parentCategoryId;
        this.regionId = another.regionId;
        this.discount = another.discount;
        this.oldPrice = another.oldPrice;
        this.hasJijiDelivery = another.hasJijiDelivery;
        this.status = another.status;
        this.listHash = another.listHash;
        this.isNew = another.isNew;
        this.badge = another.badge;
        this.badgeParams = another.badgeParams;
        this.contactButtons = another.contactButtons;
        this.userAvatarUrl = another.userAvatarUrl;
        this.listPosition = another.listPosition;
        this.listPageNum = another.listPageNum;
        this.xListingID = another.xListingID;
        this.originality = another.originality;
        this.guid = another.guid;
        this.paidInfo = another.paidInfo;
        this.blurredImageHash = another.blurredImageHash;
        this.eventParams = another.eventParams;
        this.titleLabels = another.titleLabels;
    }

    /**
     * Records where this item sat in a source list; the position and hash change the item's
     * equality and hash code, so set them before putting the item in a hash-based collection.
     */
    public void setSourceListParams(int position, int page, int listHash) {
        this.listHash = listHash;
        this.listPageNum = page;
        this.listPosition = position;
    }


    /**
     * Changes only the page number, leaving the position and listHash as they were.
     */
    public void setListPage(int listPage) {
        this.listPageNum = listPage;
    }

    public int getListPageNum() {
        return listPageNum;
    }

    /**
     * Any non-null discount counts, including an empty string.
     */
    public boolean hasDiscount() {
        return discount != null;
    }

    public boolean isUserAd() {
        return isUserAd;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Case-sensitive match on exactly "closed" or "deleted"; a null status means not sold.
     */
    public boolean isSold() {
        return status != null &&
               (
                       status.equals("closed") ||
                               status.equals("deleted")
               );
    }

    public AdItem getCopy() {
        return new AdItem(this);
    }

    /**
     * Falls back to originalPrice and stores it in priceText, so later reads return the stored
     * value. getPriceAmount reads the field directly and only sees this fallback after this getter
     * has run once.
     */
    public String getPriceText() {
        if (priceText == null) priceText = originalPrice;
        return priceText;
    }

    /**
     * For example, region "Lagos" and published "Today" give "Lagos, Today". A null region gives
     * just the published text, while the empty string that setRegion stores for null still adds
     * the ", " prefix.
     */
    public String getPlaceDate() {
        return (region != null ? region + ", " : "") + published;
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * For example, 3 gives "3"; zero or a negative count gives an empty string.
     */
    public String getPhotoCountString() {
        return photoCount > 0 ? "" + photoCount : "";
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns null for a missing description; otherwise the whole description is passed to
     * TextUtils.html, and no shortening happens in this method.
     */
    public CharSequence getShortDescription() {
        String description = getDescription();
        if (description == null) return null;
        CharSequence sequence = TextUtils.html(description);
        return sequence;
    }

    public long getAdUserId() {
        return userId;
    }

    public boolean isTop() {
        return isTop || topsCount > 0;
    }

    /**
     * With the flag set and a count of 0 this reports 1, so a top ad always shows at least one. A
     * count of 3 gives 3. With the flag clear, a count of 0 or below is returned unchanged.
     */
    public int getTopsCount() {
        return topsCount <= 0 && isTop() ? 1 : topsCount;
    }

    /**
     * True if the ad is boosted or top by either the flag or the count.
     */
    public boolean isPremium() {
        return isBoost() || isTop();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getParentCategoryId() {
        return parentCategoryId;
    }

    public void setParentCategoryId(int parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getRegionId() {
        return regionId;
    }

    public String getRegion() {
        return region;
    }

    /**
     * Null is normalised to an empty string, so getRegion returns null only if the field was never
     * set.
     */
    public void setRegion(String region) {
        this.region = region == null ? "" : region;
    }

    public boolean isBoost() {
        return isBoost;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Treats an empty URL the same as a missing one.
     */
    public boolean hasImgUrl() {
        return imgUrl != null && !imgUrl.isEmpty();
    }

    public List<AdItemAttribute> getAttributes() {
        return attributes;
    }

    /**
     * Builds an HTML fragment: one "<br>"-terminated line per attribute, then the description
     * wrapped in "<i>". With excludeTitleWords, attributes whose value exactly equals a word of
     * the lowercased title are dropped. For title "Toyota Camry" the words are "toyota" and
     * "camry", so a value "camry" is dropped but "Camry" is kept. Attributes with a null value are
     * always kept.
     */
    public String getDescriptionOrAttrs(boolean excludeTitleWords) {
        StringBuilder descBuilder = new StringBuilder();
        if (attributes != null) {
            Stream<AdItemAttribute> attrStream = Stream.of(attributes);
            if (excludeTitleWords) {
                // split title to words
                String titleCombined = title.toLowerCase();
                // Splitting on runs of whitespace; a title with leading whitespace yields an empty
                // first word, which then matches an empty attribute value.
                String[] words = titleCombined.split("\\s+");
                Set<String> wordSet = new HashSet<>(Arrays.asList(words));
                attrStream = attrStream.filter(adItemAttribute ->
                        adItemAttribute.getValue() == null ||
                                !wordSet.contains(adItemAttribute.getValue()));
            }

            // When both name and value exist only the value is written. Otherwise name and value
            // are joined with no separator, and an attribute with neither still adds an empty
            // "<br>" line.
            attrStream.forEach(prop -> {
                if (prop.hasName() && prop.hasValue()) {
                    descBuilder.append(String.format("%s<br>", prop.getValue()));
                } else {
                    if (prop.hasName())
                        descBuilder.append(prop.getName());
                    if (prop.hasValue())
                        descBuilder.append(prop.getValue());
                    descBuilder.append("<br>");
                }
            });
        }
        if (description != null) {
            // Newlines become "<br>" first, then pairs are collapsed in one left-to-right pass.
            // Two newlines become one break, and three ("a\n\n\nb") become "a<br><br><br>b" and
            // then "a<br><br>b".
            String desc = description.replace("\n", "<br>")
                    .replace("<br><br>", "<br>");
            descBuilder.append("<i>")
                    .append(desc)
                    .append("</i>");
        }
        return descBuilder.toString();
    }

    /**
     * Never returns null, so in equals and hashCode a null and an empty originalPrice compare
     * equal and hash the same.
     */
    public String getOriginalPrice() {
        return originalPrice == null ? "" : originalPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public long getOldPrice() {
        return oldPrice;
    }

    /**
     * Overwrites published with the current time formatted by DateUtils.niceTimeOrDay, which
     * affects equals, hashCode and getPlaceDate.
     */
    public void renewPublishDate() {
        this.published = DateUtils.niceTimeOrDay(GregorianCalendar.getInstance().getTimeInMillis());
    }

    public int getListHash() {
        return listHash;
    }

    public Badge getBadge() {
        return badge;
    }

    public PremiumBadgeParams getBadgeParams() {
        return badgeParams;
    }

    public void setBadgeParams(PremiumBadgeParams badgeParams) {
        this.badgeParams = badgeParams;
    }

    public void setUserAd(boolean isMyAd) {
        this.isUserAd = isMyAd;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public void setTopsCount(int topsCount) {
        this.topsCount = topsCount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Private accessors used by equals and hashCode; the other object's private members are
     * reachable because it is also an AdItem.
     */
    private String getPublished() {
        return published;
    }

    public int getListPosition() {
        return listPosition;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    private boolean isOffline() {
        return isOffline;
    }

    public List<String> getTitleLabels() {
        return titleLabels;
    }

    public List<AdButton> getContactButtons() {
        return contactButtons;
    }

    public void setXListingID(String xListingID) {
        this.xListingID = xListingID;
    }

    public String getXListingID() {
        return xListingID;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Compares content together with list placement (position and listHash). Title, listPageNum,
     * parentCategoryId, discount, oldPrice, images, badgeParams, contactButtons, avatar, guid,
     * paidInfo, eventParams and titleLabels are ignored, so items differing only in those are
     * equal. Top status is compared through the derived getters: flag true with count 0 equals
     * flag false with count 1, since both report top with one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdItem)) return false;

        AdItem item = (AdItem) o;

        if (getListPosition() != item.getListPosition()) return false;
        if (isOffline() != item.isOffline()) return false;
        if (getId() != item.getId()) return false;
        if (userId != item.userId) return false;
        if (photoCount != item.photoCount) return false;
        if (isTop() != item.isTop()) return false;
        if (getTopsCount() != item.getTopsCount()) return false;
        if (isBoost() != item.isBoost()) return false;
        if (getCategoryId() != item.getCategoryId()) return false;
        if (getRegionId() != item.getRegionId()) return false;
        if (hasJijiDelivery != item.hasJijiDelivery) return false;
        if (listHash != item.listHash) return false;
        if (isNew() != item.isNew()) return false;
        if (getPublished() != null ? !getPublished().equals(item.getPublished()) : item.getPublished() != null)
            return false;
        if (!Objects.equals(description, item.description)) return false;
        if (getOriginalPrice() != null ? !getOriginalPrice().equals(item.getOriginalPrice()) : item.getOriginalPrice() != null)
            return false;
        if (!Objects.equals(priceType, item.priceType)) return false;
        if (getImgUrl() != null ? !getImgUrl().equals(item.getImgUrl()) : item.getImgUrl() != null) return false;
        if (getRegion() != null ? !getRegion().equals(item.getRegion()) : item.getRegion() != null) return false;
        if (getUserPhone() != null ? !getUserPhone().equals(item.getUserPhone()) : item.getUserPhone() != null)
            return false;
        if (!Objects.equals(attributes, item.attributes)) return false;
        if (!Objects.equals(status, item.status)) return false;
        if (getBadge() != null ? !getBadge().equals(item.getBadge()) : item.getBadge() != null) return false;
        return Objects.equals(xListingID, item.xListingID);

    }

    /**
     * Uses exactly the fields and derived getters that equals compares, so equal items get equal
     * hash codes; any field added to equals must be added here too.
     */
    @Override
    public int hashCode() {
        int result = getListPosition();
        result = 31 * result + (isOffline() ? 1 : 0);
        result = 31 * result + (getPublished() != null ? getPublished().hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        // Folds the 64-bit id into 32 bits by XORing its high half into its low half before the
        // cast.
        result = 31 * result + (int) (getId() ^ (getId() >>> 32));
        result = 31 * result + (getOriginalPrice() != null ? getOriginalPrice().hashCode() : 0);
        result = 31 * result + (priceType != null ? priceType.hashCode() : 0);
        result = 31 * result + (getImgUrl() != null ? getImgUrl().hashCode() : 0);
        result = 31 * result + (getRegion() != null ? getRegion().hashCode() : 0);
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (getUserPhone() != null ? getUserPhone().hashCode() : 0);
        result = 31 * result + photoCount;
        result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
        result = 31 * result + (isTop() ? 1 : 0);
        result = 31 * result + getTopsCount();
        result = 31 * result + (isBoost() ? 1 : 0);
        result = 31 * result + getCategoryId();
        result = 31 * result + getRegionId();
        result = 31 * result + (hasJijiDelivery ? 1 : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + listHash;
        result = 31 * result + (isNew() ? 1 : 0);
        result = 31 * result + (getBadge() != null ? getBadge().hashCode() : 0);
        result = 31 * result + (xListingID != null ? xListingID.hashCode() : 0);
        return result;
    }

    @Override
    public long getAdID() {
        return getId();
    }

    /**
     * Keeps only the digit characters and parses them. For example, "₦ 1,250,000" gives 1250000
     * and "12.50" gives 1250. Text with no digits leaves an empty string, whose parse failure is
     * caught and returns 0. A digit run too long for a long also fails and returns 0.
     */
    @Override
    public long getPriceAmount() {
        if (priceText == null || priceText.isEmpty()) return 0;
        try {
            return Long.parseLong(priceText.replaceAll("[^\\d]", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String getAdGUID() {
        return guid;
    }

    public AdvertPaidInfo getPaidInfo() {
        return paidInfo;
    }

    public String getBlurredImageHash() {
        return blurredImageHash;
    }

    public JSONObject getEventParams() {
        return eventParams;
    }

    @Override
    public String toString() {
        return
                "AdItem{" +
                        "title='" + title + '\'' +
                        ", isOffline=" + isOffline +
                        ", isUserAd=" + isUserAd +
                        ", updateDate=" + updateDate +
                        ", published='" + published + '\'' +
                        ", description='" + description + '\'' +
                        ", id=" + id +
                        ", priceText='" + priceText + '\'' +
                        ", originalPrice='" + originalPrice + '\'' +
                        ", priceType='" + priceType + '\'' +
                        ", imgUrl='" + imgUrl + '\'' +
                        ", images=" + images +
                        ", region='" + region + '\'' +
                        ", userId=" + userId +
                        ", userPhone='" + userPhone + '\'' +
                        ", photoCount=" + photoCount +
                        ", attributes=" + attributes +
                        ", isTop=" + isTop +
                        ", topsCount=" + topsCount +
                        ", isBoost=" + isBoost +
                        ", categoryId=" + categoryId +
                        ", parentCategoryId=" + parentCategoryId +
                        ", regionId=" + regionId +
                        ", discount='" + discount + '\'' +
                        ", oldPrice=" + oldPrice +
                        ", hasJijiDelivery=" + hasJijiDelivery +
                        ", status='" + status + '\'' +
                        ", listHash=" + listHash +
                        ", isNew=" + isNew +
                        ", badge=" + badge +
                        ", badgeParams=" + badgeParams +
                        ", contactButtons=" + contactButtons +
                        ", userAvatarUrl='" + userAvatarUrl + '\'' +
                        ", guid='" + guid + "'" +
                        ", blurredImageHash='" + blurredImageHash + "'" +
                        ", listPosition=" + listPosition +
                        ", listPageNum=" + listPageNum +
                        ", xListingID='" + xListingID + '\'' +
                        ", originality='" + originality + '\'' +
                        ", paidInfo=" + paidInfo +
                        ", eventParams=" + eventParams +
                        ", titleLabels=" + titleLabels +
                        '}';
    }

    /**
     * Always null for this type, so callers of the interface method have to handle a null result.
     */
    @Override
    public TrackingParams getTrackingParams() {
        return null;
    }
}
