/*
 * Declares the data operations the advert chat relies on: feed and advert loading from cache or
 * network, message sending and deletion, attachment and audio uploads, spam and archive actions,
 * drafts and several cache reads and writes. Asynchronous work reports through
 * IBaseRequestCallback, INetworkRequestCallback, OnFinish or the upload callback interfaces. The
 * cache getters and the boolean checks return their answers directly instead.
 */
package ng.jiji.app.pages.chat;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.Collection;
import java.util.List;

import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_list.BaseAdList;
import ng.jiji.bl_entities.chat.ChatDraftMessageItem;
import ng.jiji.bl_entities.chat.ChatFeedData;
import ng.jiji.bl_entities.chat.ChatImageAttachment;
import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.bl_entities.chat.ChatRoomStatus;
import ng.jiji.bl_entities.chat.ChatSendResponse;
import ng.jiji.bl_entities.chat.ChatShowContactsItem;
import ng.jiji.bl_entities.chat.ConversationInfo;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.interfaces.IBaseRequestCallback;

import org.json.JSONObject;

/**
 * The advert model
 */

public interface IAdvertChatModel {

    /**
     * The cache read reports through IBaseRequestCallback, while loadAdvert and loadChatFeed
     * report through INetworkRequestCallback. loadChatFeed pages with limit and offset, whereas
     * this read narrows by itemId and itemType.
     */
    void loadChatFeedFromCache(int advertId, int itemId, int itemType, int limit, IBaseRequestCallback<ChatFeedData> callback);
    void loadAdvert(int advertId, INetworkRequestCallback<BaseAdList> callback);
    void loadChatFeed(int advertId, int limit, int offset, INetworkRequestCallback<ChatFeedData> callback);

    MediaPlayer provideMediaPlayer(String filepath);

    /**
     * Takes an OnFinish listener. removeMessageFromCache takes the same id but has no listener.
     */
    void deleteChatMessage(long messageId, OnFinish onFinish);
    void removeMessageFromCache(long messageId);

    /**
     * The result arrives as a ChatSendResponse through the callback. The message content is passed
     * as a JSONObject together with the sender's guid.
     */
    void sendMessage(int advertId, JSONObject data, String senderGuid, IBaseRequestCallback<ChatSendResponse> callback);

    void uploadAttachment(String url, IAttachmentUploadCallbacks uploadCallbacks);
    void uploadAudioFile(String filepath, IAudioUploadCallbacks uploadCallbacks);
    /**
     * Relates to the uploads started by uploadAttachment and uploadAudioFile; the two methods
     * below report on the image uploads still running.
     */
    void cancelAllUploads();
    boolean isUploadingImages();
    Collection<String> getUploadingImages();
    List<ChatImageAttachment> loadCachedAttachments(int advertId, int adType);
    void saveAttachmentsToCache(List<ChatImageAttachment> attachments);
    void saveCameraDestinationUri(Uri uri);
    /**
     * Closes the upload task with the given id and records whether it succeeded.
     */
    void finishUploadTask(String fulfilId, boolean success);

    void saveMessagesToCache(List<ChatMessageItem> messages);

    void addUserToSpam(int userId, OnFinish onFinish);
    void removeUserFromSpam(int userId, OnFinish onFinish);

    void moveConversationToSpam(int advertId);
    void removeConversationFromSpam(int advertId);
    /**
     * Returns the cached value synchronously, keyed by advert id and ad type like the draft and
     * attachment cache methods below.
     */
    ConversationInfo getConversationInfoFromCache(int advertId, int adType);


    void invalidateConversationsCache();
    /**
     * The boolean says whether to check for updates at once, on top of saving the timestamps.
     */
    void savePhoneViewsToCache(int id, int adType, List<ChatShowContactsItem> timestamps, boolean checkForUpdatesNow);
    void removeDraftMessage(ChatMessageItem draftMessage);
    void saveDraftMessage(ChatDraftMessageItem draftMessage);
    Collection<? extends ChatDraftMessageItem> getDraftMessages(int advertId, int adType);

    boolean hasAppsForMakingCalls(Intent phoneIntent);

    void archiveConversation(int advertId, int adType, OnFinish onFinish);

    void saveConversationStatus(int id, int adType, ChatRoomStatus status);
    void saveConversationInfoToCache(ConversationInfo conversationInfo);

    void saveAdItemToCache(AdItem adItem);
    AdItem getAdFromCache(int advertId);

    /**
     * Resolves a text resource id to its string.
     */
    String getString(int textRes);
    int getMyProfileUserId();
    String fixAvatarUrl(String url);
}
