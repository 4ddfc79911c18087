/*
 * Contract for the advert-page model: loading the advert, CV download, favorites, premium badges,
 * analytics and string lookup. Network work reports through INetworkRequestCallback or OnFinish,
 * local lookups through IBaseRequestCallback.
 */
package ng.jiji.app.pages.advert.model;

import ng.jiji.analytics.events.Event;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.badge.PremiumBadges;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.interfaces.IBaseRequestCallback;

import org.json.JSONObject;

public interface IAdvertModel {
    /**
     * urls needs at least two entries, as AdvertModel reads the first two.
     */
    void loadAdvert(int advertId, String[] urls, String cachedData, INetworkRequestCallback<AdvertResponse> callback);

    void downloadCV(int cvId, String newFileName, OnFinish callback);

    String getString(int resId, Object... args);

    void trackEvent(Event event);

    void loadFavoriteState(int advertId, IBaseRequestCallback<Boolean> callback);

    void loadPremiumBadgeParams(IBaseRequestCallback<PremiumBadges> callback);

    AdItem getEditableAdItem(Ad ad);

    void toggleFavoriteState(int advertId, Ad justLoadedAd, INetworkRequestCallback<ChangeFavoriteResponse> callback);

    JSONObject serializeAd(Ad justLoadedAd);

    String provideCVFileName(int advertId);
}
