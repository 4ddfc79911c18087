/*
 * Adds a related-ads list to the advert view: a first batch or further ads, a banner content URL,
 * loading and error states, an end-of-list flag with a title, and a header text resource.
 */
package ng.jiji.app.pages.advert.interfaces;

import androidx.annotation.StringRes;

import java.util.List;

import ng.jiji.bl_entities.ad.AdItem;

public interface IAdvertRelatedAdsView extends IAdvertView {
    void showAds(List<AdItem> ads);

    void showNewAds(List<AdItem> ads);

    void showBannerAdsContentUrl(String url);

    void showAdsLoadingError();

    void showLoadingState(boolean state);

    void showNoMoreAds(boolean noMoreAds, String title);

    void showCustomAdsHeaderText(@StringRes int resId);
}
