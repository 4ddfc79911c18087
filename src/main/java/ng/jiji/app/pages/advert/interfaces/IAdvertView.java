/*
 * Callbacks a presenter uses to drive the advert page: loading and error states, the advert's
 * blocks and contact buttons, favorites, feedback, premium and paid badges, CV application results
 * and sharing. Besides the page-view base it is also a map view delegate and a click, focus and
 * link-click listener, so the page receives its own widget events through the same type.
 */
package ng.jiji.app.pages.advert.interfaces;

import android.net.Uri;
import android.view.View;

import java.util.List;
import java.util.Set;

import ng.jiji.app.UserAction;
import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.app.pages.advert.AdSection;
import ng.jiji.app.pages.advert.sections.IMapViewDelegate;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdvertPaidInfo;
import ng.jiji.bl_entities.ad.badge.PremiumBadgeParams;
import ng.jiji.bl_entities.ad.contact_buttons.AdButton;
import ng.jiji.bl_entities.ad.contact_buttons.AdButtonType;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONObject;

public interface IAdvertView extends IBasePageView, IMapViewDelegate, View.OnClickListener, TextUtils.ILinkClickListener, View.OnFocusChangeListener {
    void hideFeedbackAndRating();

    void showFeedback(List<OpinionItem> feedback, boolean canLeaveFeedback);

    /**
     * Actions arrive as a Set, so each AdvertAction appears at most once per call.
     */
    void showAdvertActions(Set<AdvertAction> actions);

    void showAdvertLoadError();

    void showCVApplied();

    void showCVApplyError(String reason);

    void showAdvertClosed();

    void shareAd(Ad advert);

    void showAdvertAddedToFavorites();

    void showAdvertLoading(boolean visibility);

    void updatePageTitle();

    void disableContactButton(AdButtonType button);

    void showFavoritesCount(int cnt);

    void showFavoriteState(boolean isFavorite);

    void showContactButtons(List<AdButton> buttons);

    /**
     * Receives the advert together with the AdSection blocks to lay out for it.
     */
    void showAdvertBlocks(Ad advert, List<AdSection> blocks);

    void showBuyerAttention(int cnt);

    void showPremiumBadge(PremiumBadgeParams params, String priceHex);

    void call(Uri number);

    void showReportSent();

    /**
     * Receives the UserAction that needs a logged-in user.
     */
    void showLoginRequired(UserAction action);

    void showPopupWithAction(String text);

    void showAdvertPaidBadge(AdvertPaidInfo details);

    void showAdvertRatingInfo(JSONObject ratingInfo);

    String getPageName();

    void startPresentation();

    void openDownloadedPdfFile(String filePath);
}
