package ng.jiji.app.pages.chatrooms.model;

import java.util.List;

import ng.jiji.bl_entities.chat.ChatRoom;
import ng.jiji.bl_entities.chat.ChatRoomStatus;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.networking.base.ResultCallback;
import ng.jiji.utils.interfaces.ICancellable;

/**
 * Chat room operations split between the local cache and the server, with rooms cached per
 * ChatRoomStatus.
 */
public interface IMessagesModel {

    void invalidateConversationsCache();

    void loadChatRoomsFromCache(ChatRoomStatus status, ResultCallback<List<ChatRoom>> callback);

    /**
     * Loads chat rooms from the server.
     *
     * @param nextUrl     - the full url as returned by previous calls
     * @param callback    - the callback to pass results to
     * @return            - the cancellable object, may be used to stop the loading
     */
    ICancellable loadConversationsRemote(String nextUrl, INetworkRequestCallback<ConversationListResponse> callback);

    void saveChatRoom(ChatRoom chatRoom, ChatRoomStatus status);

    void saveChatRoomsToCache(List<ChatRoom> items, ChatRoomStatus status, boolean forceHot);

    void truncateChatRooms(List<ChatRoom> items, ChatRoomStatus status);

    void archiveConversation(int itemId, int userId, OnFinish callback);

    void addUserToSpam(int userId, OnFinish callback);

    void removeUserFromSpam(int userId, OnFinish callback);

    /**
     * forced=true moves the user's cached rooms into spam; false moves them back out.
     */
    void markCachedUserChatRoomsAsSpam(int userId, boolean forced);

    void saveConversationStatus(int itemId, int userId, ChatRoomStatus status);

}
