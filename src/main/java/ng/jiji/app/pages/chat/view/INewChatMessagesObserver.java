package ng.jiji.app.pages.chat.view;

import java.util.List;

import ng.jiji.bl_entities.chat.ChatRoom;

/**
 * Told of the chat rooms that got new messages while the app is open.
 */
public interface INewChatMessagesObserver {

    void onNewChatMessageReceived(List<ChatRoom> newChatRooms);
}
