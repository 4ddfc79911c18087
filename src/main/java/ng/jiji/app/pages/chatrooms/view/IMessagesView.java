/*
 * Operations the chat-rooms page view exposes: switching status section, showing or removing
 * rooms, loading, error-retry and empty states, an enable-chat dialog and restoring scroll
 * position.
 */
package ng.jiji.app.pages.chatrooms.view;

import java.util.List;

import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.bl_entities.chat.ChatRoom;
import ng.jiji.bl_entities.chat.ChatRoomStatus;

public interface IMessagesView extends IBasePageView {

    void showCurrentSection(ChatRoomStatus status, String title, boolean animateChanges);

    void showChatRooms(List<ChatRoom> chatRooms);

    void showChatRoomsRemoved(List<ChatRoom> chatRooms);

    void showLoading(boolean animate);

    void showErrorRetry();

    void showEmptyState();

	void showEnableChatDialog();

	void restoreScrollPosition();
}
