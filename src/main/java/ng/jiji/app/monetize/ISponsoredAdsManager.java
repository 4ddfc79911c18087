/*
 * Declares the lookups that return maps of ad pools for each screen: category listings, generic
 * lists, recommendations, advert, seller and home.
 */
package ng.jiji.app.monetize;

import java.util.Map;

import ng.jiji.monetize.BaseAdPool;

public interface ISponsoredAdsManager {

    Map<String, BaseAdPool> defaultPoolForCategory(String catId, String subCatId);
    Map<String, BaseAdPool> defaultPoolForLists();
    Map<String, BaseAdPool> defaultPoolForRecommendations();
    Map<String, BaseAdPool> defaultPoolForAdvert();
    Map<String, BaseAdPool> defaultPoolForSeller();
    Map<String, BaseAdPool> defaultPoolForHome();

}
