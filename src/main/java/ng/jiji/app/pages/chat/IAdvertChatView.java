/*
 * Lists what the chat presenter can ask its screen to do: render the feed, conversation and
 * advert, show loading and upload or playback progress, toggle parts of the chat box, and open
 * other pages or intents. Presenter results reach the user only through these methods.
 */
package ng.jiji.app.pages.chat;

import android.content.Intent;

import java.util.Collection;
import java.util.List;

import ng.jiji.audio.player.AudioPlayingState;
import ng.jiji.base.view.IBaseView;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.chat.ChatImageAttachments;
import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.bl_entities.chat.ChatMessageSuggestion;
import ng.jiji.bl_entities.chat.ConversationInfo;
import ng.jiji.bl_entities.chat.IChronologicalItem;

import org.json.JSONArray;

/**
 * Chat advert view
 */
public interface IAdvertChatView extends IBaseView {

    void showConversationInfo(ConversationInfo conversationInfo, AdItem advert);
    void setLoadingState(boolean isLoading);
    void scrollToEnd();

    void setupChatBox(boolean enabled, boolean allowAttach);
    void setShowContactEnabled(boolean enabled);

    void showNewAttachmentUploadStarted(String filePath);
    /**
     * Progress is reported per task id, with bytes sent, total file length and the time elapsed
     * since the task started.
     */
    void updateAttachmentUploadProgress(String taskId, int bytes, int totalFileLength, long timePassedSinceTaskStart);
    void showAttachmentUploadCancelled(String filepath);
    void showAudioMessageState(ChatMessageItem message, AudioPlayingState playingState);
    void showAudioPlayingProgress(ChatMessageItem message, int position, int duration);

    void startActivity(Intent photoIntent);
    void previewImages(JSONArray images, int position);

    /**
     * hasMore tells the view whether more of the feed is left to load.
     */
    void showChatFeed(List<IChronologicalItem> chats, boolean hasMore);

    void showBuyerAttention(boolean show);
    /**
     * The ids of files still uploading are passed next to the attachments so the view can tell
     * those in progress apart.
     */
    void showAttachments(ChatImageAttachments attachments, Collection<String> uploadingFiles);

    void fillSuggestionsBlock(List<ChatMessageSuggestion> suggestions);
    /** Show/hide call slow replying users block */
    void showCallSlowReplyUser(boolean show);
    void showUserDeleted();
    void openAdvert(AdItem advert);
    void openMessages(boolean showSpam);
    void openUserAds(int userId, ConversationInfo conversationInfo);
    void showRateAppIfNeeded();

    /**
     * Unlike the attachment progress, audio progress uses a position, a duration and a file length
     * given as a string.
     */
    void updateAudioUploadProgress(String taskId, int position, int duration, String fileLength);
    void showContactPhoneNumber(String phone);

}
