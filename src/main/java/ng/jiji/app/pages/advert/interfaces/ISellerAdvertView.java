/*
 * Combines the related-ads view with the callback-dialog view and adds phone display, the seller's
 * other ads, CV choice for applying, chat with first-message suggestions, make-an-offer and
 * price-history dialogs, and feedback editing and updates.
 */
package ng.jiji.app.pages.advert.interfaces;

import java.util.List;

import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.AdPriceHistoryData;
import ng.jiji.bl_entities.chat.ChatMessageSuggestion;
import ng.jiji.bl_entities.opinion.OpinionItem;

public interface ISellerAdvertView extends IAdvertRelatedAdsView, IRequestSellerCallbackView {
    void showPhoneNumber(Ad advert);

    void showSellerAds(List<AdItem> ads, boolean hasMorePages, CharSequence userName);

    void showCVsForApply(List<AdItem> ads);

    void showMessageSent(boolean estimateResponse);

    void showFirstChatMessageSuggestions(Ad ad, List<ChatMessageSuggestion> suggestions);

    void applyChatSuggestion(ChatMessageSuggestion suggestion, String message);

    void showChatDialog(ChatMessageSuggestion suggestion, String message);

    /**
     * The offer dialog gets the currency code and the minimum and maximum allowed values as longs.
     */
    void showMakeAnOfferDialog(Ad ad, CharSequence currencyCode, long minValue, long maxValue);

    void showPriceHistoryDialog(AdPriceHistoryData data);

    void showCVContactsUnpaidAccess(AdvertAction action);

    void setupViewForChatDialog();

    void showEditReply(OpinionItem justSentItem);

    void updateOpinion(OpinionItem item);

    void showCantLeaveFeedbackAlert();
}
