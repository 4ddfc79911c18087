package ng.jiji.app.pages.chat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.config.ChatPrefs;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.pages.lists.dynamic_ads.DynamicAdListParser;
import ng.jiji.app.storage.dbs.ChatsDBOperable;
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
import ng.jiji.networking.tasks.UploadHandler;
import ng.jiji.utils.files.FilePathSource;
import ng.jiji.utils.interfaces.BaseResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * The chat with one user about one advert: the server through the app's API client, the rooms and
 * adverts through ChatsDB, and the messages, drafts and photos of the open chats in memory for as
 * long as the app runs.
 */
public class AdvertChatModel implements IAdvertChatModel {

    /** The chats' cached data, by "advertId/userId". */
    private static final Map<String, List<ChatMessageItem>> MESSAGES = new HashMap<>();
    private static final Map<String, List<ChatShowContactsItem>> PHONE_VIEWS = new HashMap<>();
    private static final Map<String, Map<Long, ChatDraftMessageItem>> DRAFTS = new HashMap<>();
    private static final Map<String, List<ChatImageAttachment>> ATTACHMENTS = new HashMap<>();
    private static final Map<String, ConversationInfo> INFOS = new HashMap<>();
    private static final Map<Integer, AdItem> ADS = new HashMap<>();

    private final Context appContext;
    private final int advertId;
    private final int userId;
    private final int myUserId;
    private final ChatsDBOperable storage;

    /** The photos being uploaded, by local path, and the audio files. */
    private final Set<String> uploadingImages = new LinkedHashSet<>();
    private final Set<String> uploadingAudio = new LinkedHashSet<>();
    private final Set<String> cancelledUploads = new LinkedHashSet<>();

    private Uri cameraDestinationUri;

    public AdvertChatModel(Context appContext, int advertId, int userId, int myUserId) {
        this.appContext = appContext;
        this.advertId = advertId;
        this.userId = userId;
        this.myUserId = myUserId;
        this.storage = new ChatsDBOperable(appContext);
    }

    private String key(int advertId) {
        return advertId + "/" + userId;
    }

    @Override
    public void loadChatFeedFromCache(int advertId, int itemId, int itemType, int limit, IBaseRequestCallback<ChatFeedData> callback) {
        List<ChatMessageItem> cached;
        List<ChatShowContactsItem> phoneViews;
        synchronized (MESSAGES) {
            cached = MESSAGES.get(key(advertId));
            phoneViews = PHONE_VIEWS.get(key(advertId));
        }
        if (cached == null) {
            callback.onResult(new BaseResponse<>(null, Status.S_ERROR));
            return;
        }
        List<ChatMessageItem> last = new ArrayList<>(cached.subList(Math.max(0, cached.size() - limit), cached.size()));
        callback.onResult(new BaseResponse<>(
                new ChatFeedData(last, phoneViews == null ? new ArrayList<>() : new ArrayList<>(phoneViews)),
                Status.S_OK));
    }

    @Override
    public void loadAdvert(int advertId, INetworkRequestCallback<BaseAdList> callback) {
        JijiApp.app().getApi().getAdItem(advertId, new DynamicAdListParser(0, 0), callback);
    }

    @Override
    public void loadChatFeed(int advertId, int limit, int offset, INetworkRequestCallback<ChatFeedData> callback) {
        // The server pages back from the newest message; offset counts the messages already shown.
        int page = offset / Math.max(1, limit) + 1;
        JijiApp.app().getApi().advertChat(advertId, userId, page,
                (data, headers) -> new ChatFeedData(new JSONObject(data), advertId, userId, myUserId, 1),
                callback);
    }

    @Override
    public MediaPlayer provideMediaPlayer(String filepath) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filepath);
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            return null;
        }
        return player;
    }

    @Override
    public void deleteChatMessage(long messageId, OnFinish onFinish) {
        JijiApp.app().getApi().deleteChatMessage(messageId, onFinish);
    }

    @Override
    public void removeMessageFromCache(long messageId) {
        synchronized (MESSAGES) {
            for (List<ChatMessageItem> messages : MESSAGES.values()) {
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (messages.get(i).getId() == messageId) {
                        messages.remove(i);
                    }
                }
            }
        }
    }

    @Override
    public void sendMessage(int advertId, JSONObject data, String senderGuid, IBaseRequestCallback<ChatSendResponse> callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(JijiApp.app().getApi().createSendChatMessageTask(
                userId, data, senderGuid, new ChatSendResponse(), callback::onResult));
    }

    @Override
    public void uploadAttachment(String url, IAttachmentUploadCallbacks uploadCallbacks) {
        uploadingImages.add(url);
        cancelledUploads.remove(url);
        final long start = System.currentTimeMillis();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(JijiApp.app().getApi().createTask(
                JijiApp.app().getApi().uploadChatImageRequest(url),
                new UploadHandler<String>(Looper.getMainLooper(), url) {
                    @Override
                    protected void onRequestFinished(String path, JSONObject data, int statusCode) {
                        if (!uploadingImages.remove(path) || cancelledUploads.remove(path)) {
                            return;
                        }
                        long id = data == null ? 0 : data.optLong("id", 0);
                        String imageUrl = data == null ? null : JSON.optString(data, "image_url", JSON.optString(data, "url"));
                        if (statusCode / 100 == 2 && id > 0) {
                            uploadCallbacks.onAttachmentUploaded(path, id, imageUrl);
                        } else {
                            uploadCallbacks.onAttachmentUploadFailed(path, data == null ? null : JSON.optString(data, "result"));
                        }
                    }

                    @Override
                    protected void onUploadProgress(String path, int bytesUploaded, int bytesTotal) {
                        uploadCallbacks.onAttachmentUploadProgress(path, bytesUploaded, bytesTotal, System.currentTimeMillis() - start);
                    }

                    @Override
                    protected void onUploadError(String path, boolean fatal, String errorMessage) {
                        uploadingImages.remove(path);
                        if (!cancelledUploads.remove(path)) {
                            uploadCallbacks.onAttachmentUploadFailed(path, errorMessage);
                        }
                    }
                }));
    }

    @Override
    public void uploadAudioFile(String filepath, IAudioUploadCallbacks uploadCallbacks) {
        uploadingAudio.add(filepath);
        cancelledUploads.remove(filepath);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(JijiApp.app().getApi().createTask(
                JijiApp.app().getApi().uploadChatAudioRequest(new FilePathSource(filepath)),
                new UploadHandler<String>(Looper.getMainLooper(), filepath) {
                    @Override
                    protected void onRequestFinished(String path, JSONObject data, int statusCode) {
                        if (!uploadingAudio.remove(path) || cancelledUploads.remove(path)) {
                            return;
                        }
                        String audioUrl = data == null ? null : JSON.optString(data, "audio", JSON.optString(data, "url"));
                        if (statusCode / 100 == 2 && audioUrl != null) {
                            uploadCallbacks.onAudioUploaded(path, audioUrl);
                        } else {
                            uploadCallbacks.onAudioUploadFailed(path, data == null ? null : JSON.optString(data, "result"));
                        }
                    }

                    @Override
                    protected void onUploadProgress(String path, int bytesUploaded, int bytesTotal) {
                        uploadCallbacks.onAudioUploadProgress(path, bytesUploaded, bytesTotal);
                    }

                    @Override
                    protected void onUploadError(String path, boolean fatal, String errorMessage) {
                        uploadingAudio.remove(path);
                        if (!cancelledUploads.remove(path)) {
                            uploadCallbacks.onAudioUploadFailed(path, errorMessage);
                        }
                    }
                }));
    }

    @Override
    public void cancelAllUploads() {
        // The requests run to their end; their results are dropped.
        cancelledUploads.addAll(uploadingImages);
        cancelledUploads.addAll(uploadingAudio);
        uploadingImages.clear();
        uploadingAudio.clear();
    }

    @Override
    public boolean isUploadingImages() {
        return !uploadingImages.isEmpty();
    }

    @Override
    public Collection<String> getUploadingImages() {
        return new ArrayList<>(uploadingImages);
    }

    @Override
    public List<ChatImageAttachment> loadCachedAttachments(int advertId, int adType) {
        synchronized (ATTACHMENTS) {
            List<ChatImageAttachment> cached = ATTACHMENTS.get(key(advertId));
            return cached == null ? new ArrayList<>() : new ArrayList<>(cached);
        }
    }

    @Override
    public void saveAttachmentsToCache(List<ChatImageAttachment> attachments) {
        synchronized (ATTACHMENTS) {
            ATTACHMENTS.put(key(advertId), new ArrayList<>(attachments));
        }
    }

    @Override
    public void saveCameraDestinationUri(Uri uri) {
        cameraDestinationUri = uri;
    }

    @Override
    public void finishUploadTask(String fulfilId, boolean success) {
        uploadingImages.remove(fulfilId);
        uploadingAudio.remove(fulfilId);
    }

    @Override
    public void saveMessagesToCache(List<ChatMessageItem> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        synchronized (MESSAGES) {
            Map<String, Map<Long, ChatMessageItem>> byChat = new LinkedHashMap<>();
            for (ChatMessageItem message : messages) {
                int other = message.getFromUserId() == myUserId ? message.getToUserId() : message.getFromUserId();
                String chat = message.getAdvertId() + "/" + other;
                Map<Long, ChatMessageItem> merged = byChat.get(chat);
                if (merged == null) {
                    merged = new LinkedHashMap<>();
                    List<ChatMessageItem> old = MESSAGES.get(chat);
                    if (old != null) {
                        for (ChatMessageItem item : old) merged.put(item.getId(), item);
                    }
                    byChat.put(chat, merged);
                }
                merged.put(message.getId(), message);
            }
            for (Map.Entry<String, Map<Long, ChatMessageItem>> chat : byChat.entrySet()) {
                List<ChatMessageItem> list = new ArrayList<>(chat.getValue().values());
                Collections.sort(list, (a, b) -> Long.compare(a.getDateRaw(), b.getDateRaw()));
                MESSAGES.put(chat.getKey(), list);
            }
        }
    }

    @Override
    public void addUserToSpam(int userId, OnFinish onFinish) {
        JijiApp.app().getApi().advertChatSpamUser(userId, onFinish);
    }

    @Override
    public void removeUserFromSpam(int userId, OnFinish onFinish) {
        JijiApp.app().getApi().advertChatNotSpamUser(userId, onFinish);
    }

    @Override
    public void moveConversationToSpam(int advertId) {
        storage.write(db -> db.changeConversationStatus(advertId, userId, ChatRoomStatus.SPAM));
    }

    @Override
    public void removeConversationFromSpam(int advertId) {
        storage.write(db -> db.changeConversationStatus(advertId, userId, ChatRoomStatus.ACTIVE));
    }

    @Override
    public ConversationInfo getConversationInfoFromCache(int advertId, int adType) {
        synchronized (INFOS) {
            return INFOS.get(key(advertId));
        }
    }

    @Override
    public void invalidateConversationsCache() {
        ChatPrefs.expireConversationsCache(appContext);
    }

    @Override
    public void savePhoneViewsToCache(int id, int adType, List<ChatShowContactsItem> timestamps, boolean checkForUpdatesNow) {
        synchronized (MESSAGES) {
            PHONE_VIEWS.put(key(id), new ArrayList<>(timestamps));
        }
    }

    @Override
    public void removeDraftMessage(ChatMessageItem draftMessage) {
        synchronized (DRAFTS) {
            Map<Long, ChatDraftMessageItem> drafts = DRAFTS.get(key(draftMessage.getAdvertId()));
            if (drafts != null) {
                drafts.remove(draftMessage.getId());
            }
        }
    }

    @Override
    public void saveDraftMessage(ChatDraftMessageItem draftMessage) {
        synchronized (DRAFTS) {
            String chat = key(draftMessage.getAdvertId());
            Map<Long, ChatDraftMessageItem> drafts = DRAFTS.get(chat);
            if (drafts == null) {
                drafts = new LinkedHashMap<>();
                DRAFTS.put(chat, drafts);
            }
            drafts.put(draftMessage.getId(), draftMessage);
        }
    }

    @Override
    public Collection<? extends ChatDraftMessageItem> getDraftMessages(int advertId, int adType) {
        synchronized (DRAFTS) {
            Map<Long, ChatDraftMessageItem> drafts = DRAFTS.get(key(advertId));
            return drafts == null ? new ArrayList<>() : new ArrayList<>(drafts.values());
        }
    }

    @Override
    public boolean hasAppsForMakingCalls(Intent phoneIntent) {
        PackageManager pm = appContext.getPackageManager();
        return !pm.queryIntentActivities(phoneIntent, 0).isEmpty();
    }

    @Override
    public void archiveConversation(int advertId, int adType, OnFinish onFinish) {
        JijiApp.app().getApi().advertChatArchive(advertId, userId, onFinish);
    }

    @Override
    public void saveConversationStatus(int id, int adType, ChatRoomStatus status) {
        storage.write(db -> db.changeConversationStatus(id, userId, status));
    }

    @Override
    public void saveConversationInfoToCache(ConversationInfo conversationInfo) {
        synchronized (INFOS) {
            INFOS.put(conversationInfo.advertId + "/" + conversationInfo.userId, conversationInfo);
        }
    }

    @Override
    public void saveAdItemToCache(AdItem adItem) {
        synchronized (ADS) {
            ADS.put((int) adItem.getId(), adItem);
        }
        storage.write(db -> db.replaceAds(Collections.singletonList(adItem)));
    }

    @Override
    public AdItem getAdFromCache(int advertId) {
        synchronized (ADS) {
            return ADS.get(advertId);
        }
    }

    @Override
    public String getString(int textRes) {
        return appContext.getString(textRes);
    }

    @Override
    public int getMyProfileUserId() {
        return myUserId;
    }

    @Override
    public String fixAvatarUrl(String url) {
        return ApiPrefs.fixAvatar(url);
    }
}
