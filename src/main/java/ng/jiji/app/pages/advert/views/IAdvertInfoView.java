/*
 * Declares what the advert info section must offer the page: filling and updating advert data,
 * badges, the image gallery and its position, action text, and scroll progress from the vertical
 * scroll listener. The two default methods do nothing, so implementers may leave them out.
 */
package ng.jiji.app.pages.advert.views;

import android.content.Context;
import android.view.View;

import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdvertPaidInfo;
import ng.jiji.bl_entities.ad.badge.PremiumBadgeParams;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.views.recyclerview.EndlessLinearOnScrollListener;

public interface IAdvertInfoView extends EndlessLinearOnScrollListener.IVerticalScrollListener {

    void fillAdvertInfo(Ad ad);

    void updateAdvertStatus(Ad ad);

    void updateAdvertPublishDate(Ad ad);

    void showAdvertPaidBadge(AdvertPaidInfo advertPaidInfo);

    void showPremiumBadge(PremiumBadgeParams badgeParams, String categoryTitle);

    @Override
    void scrollChanged(int progress);

    void setupImageGallery(Context ctx, Ad ad, View.OnClickListener listener);

    int getCurrentImageIndex();

    void resetCurrentImagePosition();

    ImageLoader getImageLoader();

    void showActionText(int messageID);

    default void showActionButton(boolean show, boolean animated, CharSequence title) {}

    /**
     * @param isFavorite flag to show if advert is in favorites
     */
    default void showFavoriteState(boolean isFavorite) {}
}
