package ng.jiji.bl_entities.premium_services;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

import ng.jiji.utils.texts.Strings;

/**
 * A premium service offer as sent by the server. Fields are package-private so that PremiumParser
 * can fill them directly.
 */
public class PremiumServiceItem implements Comparable<PremiumServiceItem> {
    public PremiumServiceItem(){
    }

    //<editor-fold desc="private fields">
    PremiumServiceType type;
    String paymentUrl;
    String closeUrl;
    String successUrl;
    int amount;
    String amountText;
    String buttonText;
    String subType;
    String slug;
    int personalDiscountPercent;
    String advantageMain;
    int durationDays;
    String saleText;
    long price;
    long oldPrice;
    long priceForItem;
    long totalDiscountSum;
    String title;
    String originalTitle;
    String category;
    String id;
    String packageId;
    String titleShort;
    boolean isActive;
    boolean canBuy;
    String personalDiscountPercentText;
    String personalDiscountPercentTextShort;
    String priceForItemText;
    String priceOldText;
    String priceText;
    String priceUpgrade;
    String priceUpgradeText;
    String totalDiscountText;
    String activeFrom;
    String activeTo;
    String durationText;
    boolean isRecommended;
    boolean isSelected;
    String recommendationText;
    List<PremiumAdvantage> advantages;
    List<String> footnotes;
    boolean callToManager;
    int promoAdditionalDays = 0;
    String trialPromoText;
    String trialPromoHeader;
    int power = 0;
    String powerText;
    //</editor-fold>

    public PremiumServiceItem(PremiumServiceItem srcItem) {
        // The copy is shallow. The advantages, footnotes and remainings lists are shared with the
        // source, so changing one list changes both items.
        super();
        paymentUrl = srcItem.paymentUrl;
        closeUrl = srcItem.closeUrl;
        successUrl = srcItem.successUrl;
        price = srcItem.price;
        oldPrice = srcItem.oldPrice;
        priceForItem = srcItem.priceForItem;
        totalDiscountSum = srcItem.totalDiscountSum;
        saleText = srcItem.saleText;
        advantageMain = srcItem.advantageMain;
        title = srcItem.title;
        slug = srcItem.slug;
        subType = srcItem.subType;
        originalTitle = srcItem.originalTitle;
        durationDays = srcItem.durationDays;
        personalDiscountPercent = srcItem.personalDiscountPercent;
        amount = srcItem.amount;
        type = srcItem.type;
        amountText = srcItem.amountText;
        buttonText = srcItem.buttonText;
        canBuy = srcItem.canBuy;
        id = srcItem.id;
        isActive = srcItem.isActive;
        personalDiscountPercentText = srcItem.personalDiscountPercentText;
        personalDiscountPercentTextShort = srcItem.personalDiscountPercentTextShort;
        priceForItemText = srcItem.priceForItemText;
        priceOldText = srcItem.priceOldText;
        priceText = srcItem.priceText;
        priceUpgrade = srcItem.priceUpgrade;
        priceUpgradeText = srcItem.priceUpgradeText;
        titleShort = srcItem.titleShort;
        totalDiscountText = srcItem.totalDiscountText;
        activeFrom = srcItem.activeFrom;
        activeTo = srcItem.activeTo;
        durationText = srcItem.durationText;
        cashback = srcItem.cashback;
        cashbackText = srcItem.cashbackText;
        remainings = srcItem.remainings;
        cashbackInfo = srcItem.cashbackInfo;
        boostersAdvantage = srcItem.boostersAdvantage;
        hasBoosters = srcItem.hasBoosters;
        recommendationText = srcItem.recommendationText;
        isRecommended = srcItem.isRecommended;
        isSelected = srcItem.isSelected;
        advantages = srcItem.getAdvantages();
        packageId = srcItem.packageId;
        footnotes = srcItem.footnotes;
        callToManager = srcItem.callToManager;
        category = srcItem.category;
        promoAdditionalDays = srcItem.promoAdditionalDays;
        trialPromoText = srcItem.trialPromoText;
        trialPromoHeader = srcItem.trialPromoHeader;
        power = srcItem.power;
        powerText = srcItem.powerText;
    }

    public boolean shouldCallToManager() {
        return callToManager;
    }

    public boolean hasPromoAdditionalDays() {
        // Zero or negative counts as no promo days.
        return promoAdditionalDays > 0;
    }

    public String getTrialPromoText() {
        return trialPromoText;
    }

    public String getTrialPromoHeader() {
        return trialPromoHeader;
    }

    public String getCategory() {
        return category;
    }

    public boolean isRecommended() {
        return isRecommended;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getRecommendationText() {
        return recommendationText;
    }

    public List<PremiumAdvantage> getAdvantages() {
        return advantages;
    }

    public boolean hasPrice() {
        return getPriceLong() > 0;
    }

    public String getPackageId() {
        return packageId;
    }

    public boolean isUseTop() {
        // Requires a non-null package id. The literal is the same value as Param.PACKAGE_USE_TOP.
        return getPackageId().equals("use_available_top");
    }

    @Nullable
    public String getFootNotesHtml() {
        // Returns null only when footnotes is null. Otherwise the footnotes are joined with "<br>"
        // for HTML display.
        return footnotes == null? null : Strings.join("<br>", footnotes);
    }

    public boolean isFree() {
        // This checks the sub-type string, not the type field. An item whose type is FREE is not
        // necessarily free here.
        return "free".equals(getSubType());
    }

    public int getAdditionalPromoDays() {
        return promoAdditionalDays;
    }

    public PremiumServiceItem copy(){
        return new PremiumServiceItem(this);
    }

    /**
     * These fields are filled from the nested remainings object by the parser.
     */
    long cashback;
    @Nullable
    String cashbackText;
    @Nullable
    List<RemainingPackageInfo> remainings;
    String cashbackInfo;
    String boostersAdvantage;
    boolean hasBoosters;

    public long getCashback() {
        return cashback;
    }

    @Nullable
    public String getCashbackText() {
        return cashbackText;
    }

    @Nullable
    public List<RemainingPackageInfo> getRemainings() {
        return remainings;
    }

    public PremiumServiceType getType() {
        return type;
    }

    public String getCloseUrl() {
        return closeUrl;
    }

    public void setCloseUrl(String url) {
        closeUrl = url;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public void setSuccessUrl(String url) {
        successUrl = url;
    }

    public boolean hasSaleText() {
        return this.saleText != null && !this.saleText.isEmpty();
    }

    public boolean hasAdvantageMain() {
        return this.advantageMain != null && !this.advantageMain.isEmpty();
    }

    @Nullable
    public String getSaleText() {
        return saleText;
    }
    @Nullable
    public String getAdvantageMain() {
        return advantageMain;
    }

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleShort() {
        return titleShort;
    }

    @NonNull
    public String getPrice() {
        // Formats with US grouping, independent of the device locale. For example, 1500000 becomes
        // "1,500,000".
        return String.format(Locale.US, "%,d", price);
    }

    public long getPriceLong() {
        return price;
    }

    public boolean hasPersonalDiscount() {
        // All three conditions must hold. For example, percent 10, old price 1000 and price 900
        // give true. An old price equal to the price gives false, whatever the percent.
        return  ((personalDiscountPercent > 0) && (oldPrice > 0) && (oldPrice != price));
    }

    public long getTotalDiscountSum() {
        return totalDiscountSum;
    }

    public int getPersonalDiscountPercent() {
        return personalDiscountPercent;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public int compareTo(@NonNull PremiumServiceItem o) {
        // Two items with slugs are ordered by slug, and any other pair by price.
        if (o == this) {
            return 0;
        }
        if (slug != null && o.slug != null) {
            return slug.compareTo(o.slug);
        }
        return Long.compare(price, o.price);
    }

    @Override
    public boolean equals(Object obj) {
        // Two different objects are equal only when both slugs are non-null and equal. Price and
        // the other fields are not compared.
        return (obj == this) || (obj instanceof PremiumServiceItem)
                && (slug != null)
                && slug.equals(((PremiumServiceItem) obj).slug);
    }

    @Override
    public int hashCode() {
        // Items equal by slug share a hash; an item without a slug equals only itself.
        return slug != null ? slug.hashCode() : super.hashCode();
    }

    public boolean hasPriceForItem() {
        return this.priceForItemText != null && !this.priceForItemText.isEmpty();
    }

    public boolean hasPriceText() {
        return this.priceText != null && !this.priceText.isEmpty();
    }

    public boolean hasPriceUpgradeText() {
        return this.priceUpgradeText != null && !this.priceUpgradeText.isEmpty();
    }

    public boolean hasTotalDiscountText() {
        return this.totalDiscountText != null && !this.totalDiscountText.isEmpty();
    }

    @Nullable
    public CharSequence getPriceForItemText() {
        return priceForItemText;
    }

    public boolean hasDiscountSum() {
        return totalDiscountSum > 0;
    }

    public long getPriceForItem() {
        return priceForItem;
    }

    public String getSubType() {
        return subType;
    }

    public int getDurationDays() {
        return durationDays;
    }

    public String getAmountText() {
        return amountText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean isCanBuy() {
        return canBuy;
    }

    public String getId() {
        return id;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getPersonalDiscountPercentText() {
        return personalDiscountPercentText;
    }

    public String getPriceOldText() {
        return priceOldText;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getPriceUpgradeText() {
        return priceUpgradeText;
    }

    public String getTotalDiscountText() {
        return totalDiscountText;
    }

    public void setPaymentUrl(String url) {
        this.paymentUrl = url;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getActiveFrom() {
        return activeFrom;
    }

    public String getActiveTo() {
        return activeTo;
    }

    public String getFullTitle() {
        // Only BOOST items append the amount text, separated by a space. For example, "Boost" and
        // "7 days" give "Boost 7 days".
        if (type == PremiumServiceType.BOOST) {
            return String.format("%s %s", getTitle(), getAmountText());
        } else {
            return getTitle();
        }
    }

    public String getDurationText() {
        return durationText;
    }

    public boolean hasCashbackInfo() {
        return cashbackInfo != null && !cashbackInfo.isEmpty();
    }

    public String getCashbackInfo() {
        return cashbackInfo;
    }

    public String getBoostersAdvantage() {
        return boostersAdvantage;
    }

    public boolean hasBoosters() {
        return hasBoosters;
    }

    public int getPower() {
        return power;
    }

    public String getPowerText() {
        return powerText;
    }

    public void setType(PremiumServiceType type) {
        this.type = type;
    }
}
