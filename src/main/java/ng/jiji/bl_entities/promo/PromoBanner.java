package ng.jiji.bl_entities.promo;

/**
 * A promo banner: its image, the deep link it opens, and the largest height it may take, in dp
 * (0: no limit).
 */
public class PromoBanner {

    private final String imageUrl;
    private final String deepLink;
    private final int maxBannerHeightDP;

    public PromoBanner(String imageUrl, String deepLink, int maxBannerHeightDP) {
        this.imageUrl = imageUrl;
        this.deepLink = deepLink;
        this.maxBannerHeightDP = maxBannerHeightDP;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDeppLink() {
        return deepLink;
    }

    public int getMaxBannerHeightDP() {
        return maxBannerHeightDP;
    }
}
