package ng.jiji.app.pages.advert.model;

import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.AdPriceHistoryData;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.bl_entities.ad_list.BaseAdList;
import ng.jiji.bl_entities.chat.ChatSendResponse;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.utils.interfaces.IBaseRequestCallback;

import org.json.JSONObject;

/**
 * Advert page model used when viewing someone else's advert. It adds chat, clipboard, contact-view
 * and price-history operations to the related-ads model.
 */
public interface ISellerAdvertModel extends IAdvertRelatedAdsModel {

    /**
     * Determines if Delivery logic active or not.
     *
     * @return if the delivery flag is active, or not
     */
    boolean isDeliveryFlagActive();

    /**
     * Saves Ad Item for chat purposes of usage in chat.
     *
     * @param ad       advert to store
     * @param callback invoked when the advert is stored
     */
    void storeAdItemForChat(Ad ad, IBaseRequestCallback<Boolean> callback);

    /**
     * True when actions without login are limited by a stored preference.
     */
    boolean isGuestBuyForbidden();

    void copyTextToClipboard(String tag, String text);

    void chatSend(int chatId, JSONObject action, String sender, INetworkRequestCallback<ChatSendResponse> callback);

    /**
     * Removes locally stored chat data tied to this contact and advert. The caller gets no result.
     */
    void invalidateAdvertChatCache(int contactId, int advertId);

    /**
     * Store information that advert contact was viewed by current user.
     *
     * @param advertId ID of advert to store information for
     */
    void storeAdvertContactView(int advertId);

    /**
     * Loads the current user's CVs for a job advert, parsing each item with the given parser.
     */
    void geMyCVsForJob(int advertId, IListParser<? extends AdItem> parser, INetworkRequestCallback<BaseAdList> callback);

    /**
     * Loads price history for the selected Ad
     *
     * @param jijiId   advert ID
     * @param callback loading callback
     */
    void loadPriceHistory(int jijiId, INetworkRequestCallback<AdPriceHistoryData> callback);

}
