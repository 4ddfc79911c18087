package ng.jiji.app.pages.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.pages.chat.view.ChatSuggestionsDelegate;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_list.BaseAdList;
import ng.jiji.bl_entities.chat.ChatDraftMessageItem;
import ng.jiji.bl_entities.chat.ChatFeedData;
import ng.jiji.bl_entities.chat.ChatImageAttachments;
import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.bl_entities.chat.ChatMessageItemFactory;
import ng.jiji.bl_entities.chat.ChatMessageStatus;
import ng.jiji.bl_entities.chat.ChatMessageSuggestion;
import ng.jiji.bl_entities.chat.ChatRoom;
import ng.jiji.bl_entities.chat.ChatRoomStatus;
import ng.jiji.bl_entities.chat.ChatSendResponse;
import ng.jiji.bl_entities.chat.ChatShowContactsItem;
import ng.jiji.bl_entities.chat.ConversationInfo;
import ng.jiji.bl_entities.chat.IChronologicalItem;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * The chat with one user about one advert: loads the advert and the messages (older pages on
 * demand), sends text, suggestions, stickers, photos and voice messages, shows each message's
 * status while it is sent, and moves the chat to the archive or its user to spam.
 */
public class AdvertChatPresenter extends BasePresenter<IAdvertChatView>
        implements IAttachmentUploadCallbacks, IAudioUploadCallbacks, ChatSuggestionsDelegate.IQuickMessageReadyListener {

    /** Messages per page; the server sends pages of this size. */
    static final int PAGE_SIZE = 30;
    private static final int AD_TYPE = 0;

    private final IAdvertChatModel model;

    private int advertId;
    private int userId;
    private ChatRoomStatus roomStatus;
    private String initialMessage;
    private ChatMessageSuggestion initialSuggestion;

    private ConversationInfo conversationInfo;
    private AdItem advert;

    /** The server's messages by id, oldest first, then the messages being sent. */
    private final Map<Long, ChatMessageItem> messages = new LinkedHashMap<>();
    private final List<ChatShowContactsItem> phoneViews = new ArrayList<>();
    private ChatMessageItemFactory messageFactory;
    private final ChatImageAttachments attachments = new ChatImageAttachments(new ArrayList<>());

    private boolean hasMoreMessages;
    private boolean isLoading;

    public AdvertChatPresenter(IAdvertChatView view, IAdvertChatModel model) {
        super(view);
        this.model = model;
    }

    public void setInitialData(PageRequest request) {
        JSONObject params = request.getParams() == null ? new JSONObject() : request.getParams();
        advertId = params.optInt("advert_id");
        userId = params.optInt("user_id");
        int statusOrdinal = params.optInt("status_ordinal", ChatRoomStatus.ACTIVE.ordinal());
        roomStatus = ChatRoomStatus.values()[Math.min(statusOrdinal, ChatRoomStatus.values().length - 1)];
        initialMessage = JSON.optString(params, "message");
        JSONObject suggestion = params.optJSONObject("suggestion");
        initialSuggestion = suggestion == null ? null : new ChatMessageSuggestion(suggestion);
        if (initialSuggestion != null) {
            initialSuggestion.setFieldValues(params.optJSONObject("suggestion_values"));
        }
        // The message was handed over once; a restored page must not send it again.
        params.remove("message");
        params.remove("suggestion");

        messageFactory = new ChatMessageItemFactory(userId, advertId, model.getMyProfileUserId());

        conversationInfo = model.getConversationInfoFromCache(advertId, AD_TYPE);
        if (conversationInfo == null) {
            conversationInfo = new ConversationInfo(advertId, userId,
                    JSON.optString(params, "user_name"),
                    model.fixAvatarUrl(JSON.optString(params, "user_avatar_url")),
                    JSON.optString(params, "user_phone"),
                    null, null, null);
        }
        advert = model.getAdFromCache(advertId);
        attachments.clear();
        for (ng.jiji.bl_entities.chat.ChatImageAttachment attachment : model.loadCachedAttachments(advertId, AD_TYPE)) {
            attachments.add(attachment.getId(), attachment.getPath());
        }
    }

    public void present() {
        view.showConversationInfo(conversationInfo, advert);
        view.setupChatBox(roomStatus != ChatRoomStatus.SPAM, true);
        view.setShowContactEnabled(conversationInfo.hasUserPhone());
        view.showAttachments(attachments, model.getUploadingImages());

        model.loadChatFeedFromCache(advertId, 0, AD_TYPE, PAGE_SIZE, response -> {
            if (response.isSuccess() && response.getResult() != null && messages.isEmpty()) {
                mergeMessages(response.getResult().getMessages());
                showFeed();
            }
        });
        for (ChatDraftMessageItem draft : model.getDraftMessages(advertId, AD_TYPE)) {
            messages.put(draft.getId(), draft);
        }

        model.loadAdvert(advertId, new AdvertChatPresenterLoadAdCallback(this));
        loadMessages(false);

        if (initialMessage != null || initialSuggestion != null) {
            sendTextMessage(initialMessage, initialSuggestion);
            initialMessage = null;
            initialSuggestion = null;
        }
    }

    private void loadMessages(boolean older) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        view.setLoadingState(true);
        int offset = older ? countServerMessages() : 0;
        model.loadChatFeed(advertId, PAGE_SIZE, offset, new AdvertChatPresenterLoadMessagesCallback(this, older));
    }

    /** Loads the page before the oldest message shown, if the server has more. */
    public void loadOlderMessages() {
        if (hasMoreMessages) {
            loadMessages(true);
        }
    }

    /** Reloads the newest page, as when a new message came in for this chat. */
    public void refresh() {
        loadMessages(false);
    }

    void onLoadAdResponse(NetworkResponse<BaseAdList> response) {
        if (!response.isSuccess() || response.getResult() == null || response.getResult().getItems().isEmpty()) {
            return;
        }
        advert = response.getResult().getItems().get(0);
        model.saveAdItemToCache(advert);
        if (!isFinishing()) {
            view.showConversationInfo(conversationInfo, advert);
        }
    }

    void onLoadMessagesResponse(boolean older, NetworkResponse<ChatFeedData> response) {
        isLoading = false;
        if (isFinishing()) {
            return;
        }
        view.setLoadingState(false);
        if (!response.isSuccess() || response.getResult() == null) {
            view.handleError(response.getStatus(), response.getErrorBody());
            return;
        }
        ChatFeedData feed = response.getResult();
        hasMoreMessages = feed.hasMoreMessages();
        if (feed.getInfo() != null) {
            conversationInfo.updateWithInfo(feed.getInfo());
            model.saveConversationInfoToCache(conversationInfo);
            view.showConversationInfo(conversationInfo, advert);
            view.setShowContactEnabled(conversationInfo.hasUserPhone());
            view.showCallSlowReplyUser(conversationInfo.isUserReplySlow());
        }
        if (feed.getChatMessageSuggestions() != null && countServerMessages() == 0) {
            view.fillSuggestionsBlock(feed.getChatMessageSuggestions());
        }
        if (feed.getPhoneViews() != null) {
            phoneViews.clear();
            phoneViews.addAll(feed.getPhoneViews());
            model.savePhoneViewsToCache(advertId, AD_TYPE, phoneViews, false);
        }
        if (feed.getMessages() != null) {
            mergeMessages(feed.getMessages());
            model.saveMessagesToCache(feed.getMessages());
        }
        boolean hadBuyerMessages = false;
        for (ChatMessageItem message : messages.values()) {
            hadBuyerMessages |= !message.isMine();
        }
        view.showBuyerAttention(advert != null && advert.getAdUserId() == model.getMyProfileUserId() && !hadBuyerMessages);
        showFeed();
        if (!older) {
            view.scrollToEnd();
        }
    }

    /** Puts the server's messages in date order before the drafts still being sent. */
    private void mergeMessages(List<ChatMessageItem> loaded) {
        if (loaded == null) {
            return;
        }
        List<ChatMessageItem> all = new ArrayList<>();
        List<ChatMessageItem> drafts = new ArrayList<>();
        for (ChatMessageItem message : messages.values()) {
            (message instanceof ChatDraftMessageItem ? drafts : all).add(message);
        }
        for (ChatMessageItem message : loaded) {
            message.setIsMine(message.getFromUserId() == model.getMyProfileUserId());
            all.remove(message);
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).getId() == message.getId()) all.remove(i);
            }
            all.add(message);
            messageFactory.setLastMessage(message.getId(), message.getDateRaw());
        }
        Collections.sort(all, (a, b) -> Long.compare(a.getDateRaw(), b.getDateRaw()));
        messages.clear();
        for (ChatMessageItem message : all) messages.put(message.getId(), message);
        for (ChatMessageItem draft : drafts) messages.put(draft.getId(), draft);
    }

    private int countServerMessages() {
        int count = 0;
        for (ChatMessageItem message : messages.values()) {
            if (!(message instanceof ChatDraftMessageItem)) count++;
        }
        return count;
    }

    private void showFeed() {
        if (isFinishing()) {
            return;
        }
        List<IChronologicalItem> items = new ArrayList<IChronologicalItem>(messages.values());
        items.addAll(phoneViews);
        Collections.sort(items, (a, b) -> Long.compare(a.getDateRaw(), b.getDateRaw()));
        view.showChatFeed(items, hasMoreMessages);
    }

    // ---- sending ----

    /** Sends the typed text with the photos attached so far; empty text with no photo sends nothing. */
    public void sendTextMessage(String text, ChatMessageSuggestion suggestion) {
        String message = text == null ? "" : text.trim();
        if (message.isEmpty() && attachments.count() == 0 && suggestion == null) {
            return;
        }
        if (model.isUploadingImages()) {
            view.showInstantMessage(1000, R.string.chat_wait_uploads);
            return;
        }
        ChatDraftMessageItem draft = messageFactory.createTextMessage(
                message.isEmpty() ? null : message,
                suggestion == null ? null : suggestion.getType(),
                suggestion == null ? null : suggestion.getValues(),
                attachments.count() == 0 ? null : attachments.getImageUrls(),
                attachments.count() == 0 ? null : attachments.getImageUrls());
        attachments.clear();
        model.saveAttachmentsToCache(attachments.getAttachments());
        view.showAttachments(attachments, model.getUploadingImages());
        send(draft);
    }

    public void sendSticker(String stickerId) {
        send(messageFactory.createStickerMessage(stickerId));
    }

    /** Sends the message again after it failed. */
    public void resendMessage(ChatMessageItem message) {
        if (message instanceof ChatDraftMessageItem && message.getStatus() == ChatMessageStatus.ERROR) {
            send((ChatDraftMessageItem) message);
        }
    }

    private void send(ChatDraftMessageItem draft) {
        draft.setStatus(ChatMessageStatus.SENDING);
        messages.put(draft.getId(), draft);
        model.saveDraftMessage(draft);
        showFeed();
        view.scrollToEnd();

        String listingId = advert == null ? null : advert.getXListingID();
        model.sendMessage(advertId, draft.getExtraParams(), listingId, response -> {
            ChatSendResponse result = response.getResult();
            boolean sent = response.isSuccess() && result != null && result.getError() == null;
            if (sent) {
                // The message now stands under its server id.
                model.removeDraftMessage(draft);
                messages.remove(draft.getId());
                ChatMessageItem delivered = new ChatMessageItem(draft);
                delivered.setId(result.getMessageId());
                delivered.setStatus(ChatMessageStatus.DELIVERED);
                messages.put(delivered.getId(), delivered);
                model.saveMessagesToCache(Collections.singletonList(delivered));
                model.invalidateConversationsCache();
            } else {
                draft.setStatus(ChatMessageStatus.ERROR);
            }
            if (isFinishing()) {
                return;
            }
            showFeed();
            if (!sent && result != null && result.getError() != null) {
                view.showInstantMessage(1000, result.getError());
            } else if (!sent) {
                view.handleError(response.getStatus(), null);
            }
        });
    }

    @Override
    public void onQuickMessageReady(ChatMessageSuggestion quickMessageItem, String text, JSONObject fields) {
        if (quickMessageItem != null) {
            quickMessageItem.setFieldValues(fields);
        }
        sendTextMessage(text, quickMessageItem);
        view.fillSuggestionsBlock(Collections.<ChatMessageSuggestion>emptyList());
    }

    // ---- photos and voice messages ----

    public void attachImage(String filePath) {
        view.showNewAttachmentUploadStarted(filePath);
        model.uploadAttachment(filePath, this);
        view.showAttachments(attachments, model.getUploadingImages());
    }

    public void removeAttachment(long imageId) {
        if (attachments.remove(imageId)) {
            model.saveAttachmentsToCache(attachments.getAttachments());
            view.showAttachments(attachments, model.getUploadingImages());
        }
    }

    @Override
    public void onAttachmentUploadProgress(String filePath, int bytes, int totalFileLength, long timePassedSinceTaskStart) {
        if (!isFinishing()) {
            view.updateAttachmentUploadProgress(filePath, bytes, totalFileLength, timePassedSinceTaskStart);
        }
    }

    @Override
    public void onAttachmentUploaded(String filePath, long imageId, String imageUrl) {
        model.finishUploadTask(filePath, true);
        attachments.add(imageId, imageUrl);
        model.saveAttachmentsToCache(attachments.getAttachments());
        if (!isFinishing()) {
            view.showAttachments(attachments, model.getUploadingImages());
        }
    }

    @Override
    public void onAttachmentUploadFailed(String filePath, String errorMessage) {
        model.finishUploadTask(filePath, false);
        if (!isFinishing()) {
            view.showAttachmentUploadCancelled(filePath);
            view.showAttachments(attachments, model.getUploadingImages());
            view.showInstantMessage(1000, errorMessage == null ? model.getString(R.string.chat_upload_failed) : errorMessage);
        }
    }

    public void sendAudio(String filePath) {
        model.uploadAudioFile(filePath, this);
    }

    @Override
    public void onAudioUploadProgress(String filePath, int bytes, int totalFileLength) {
        if (!isFinishing()) {
            view.updateAudioUploadProgress(filePath, bytes, totalFileLength, String.valueOf(totalFileLength));
        }
    }

    @Override
    public void onAudioUploaded(String filePath, String audioUrl) {
        model.finishUploadTask(filePath, true);
        send(messageFactory.createAudioMessage(audioUrl, audioUrl));
    }

    @Override
    public void onAudioUploadFailed(String filePath, String errorMessage) {
        model.finishUploadTask(filePath, false);
        if (!isFinishing()) {
            view.showInstantMessage(1000, errorMessage == null ? model.getString(R.string.chat_upload_failed) : errorMessage);
        }
    }

    // ---- other actions ----

    public void deleteMessage(ChatMessageItem message) {
        if (message instanceof ChatDraftMessageItem) {
            model.removeDraftMessage(message);
            messages.remove(message.getId());
            showFeed();
            return;
        }
        model.deleteChatMessage(message.getId(), (json, status) -> {
            if (status != Status.S_OK || isFinishing() || view.handleError(status, json)) {
                return;
            }
            model.removeMessageFromCache(message.getId());
            messages.remove(message.getId());
            showFeed();
        });
    }

    /** New messages came while the chat is open: the newest page is loaded again if they are in it. */
    public boolean onNewChatMessages(List<ChatRoom> rooms) {
        for (ChatRoom room : rooms) {
            if (room.getAdvertId() == advertId && room.getUserId() == userId) {
                refresh();
                return true;
            }
        }
        return false;
    }

    public void showContacts() {
        if (conversationInfo.hasUserPhone()) {
            view.showContactPhoneNumber(conversationInfo.getUserPhone());
        }
    }

    public void openAdvert() {
        if (advert != null) {
            view.openAdvert(advert);
        }
    }

    public void openUserAds() {
        view.openUserAds(userId, conversationInfo);
    }

    public void archiveConversation() {
        model.archiveConversation(advertId, AD_TYPE, (json, status) -> {
            if (status == Status.S_OK) {
                model.saveConversationStatus(advertId, AD_TYPE, ChatRoomStatus.ARCHIVE);
                model.invalidateConversationsCache();
            }
            if (!isFinishing() && !view.handleError(status, json)) {
                view.showInstantMessage(1000, R.string.conversation_archived);
                view.openMessages(false);
            }
        });
    }

    public void markUserAsSpam(boolean spam) {
        ng.jiji.networking.base.OnFinish done = (json, status) -> {
            if (status == Status.S_OK) {
                if (spam) {
                    model.moveConversationToSpam(advertId);
                } else {
                    model.removeConversationFromSpam(advertId);
                }
                model.invalidateConversationsCache();
            }
            if (!isFinishing() && !view.handleError(status, json)) {
                view.showInstantMessage(1000, spam ? R.string.conversation_marked_spam : R.string.conversation_marked_not_spam);
                view.openMessages(spam);
            }
        };
        if (spam) {
            model.addUserToSpam(userId, done);
        } else {
            model.removeUserFromSpam(userId, done);
        }
    }

    public boolean isSpam() {
        return roomStatus == ChatRoomStatus.SPAM;
    }

    public void onLeave() {
        model.saveAttachmentsToCache(attachments.getAttachments());
    }
}
