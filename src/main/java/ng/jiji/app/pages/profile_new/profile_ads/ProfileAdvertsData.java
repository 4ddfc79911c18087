/*
 * One page of the user's ads together with the total count, per-section counts, a category id list
 * and the URL of the next page. hasMoreAds reads the next page URL to decide whether more can be
 * loaded.
 */
package ng.jiji.app.pages.profile_new.profile_ads;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_list.BaseAdList;

public class ProfileAdvertsData extends BaseAdList {

    private final Map<AdsSection, Integer> adsCounts;
    @Nullable
    private final String nextUrl;

    private final List<Integer> categories;

    ProfileAdvertsData(final List<AdItem> ads,
                       @Nullable final String nextUrl,
                       final int adsSum,
                       final Map<AdsSection, Integer> adsCounts,
                       final List<Integer> categories) {
        super(ads, adsSum);
        this.nextUrl = nextUrl;
        this.adsCounts = adsCounts;
        this.categories = categories;
    }

    Map<AdsSection, Integer> getAdsCounts() {
        return adsCounts;
    }

    /**
     * Both null and an empty string mean there is no next page.
     */
    boolean hasMoreAds() {
        return nextUrl != null && !nextUrl.isEmpty();
    }

    @Nullable
    String getNextUrl() {
        return nextUrl;
    }

    List<Integer> getCategories() {
        return categories;
    }
}
