package ng.jiji.app.service.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.analytics.events.UserEvents;
import ng.jiji.app.api.URL;
import ng.jiji.app.config.ChatPrefs;
import ng.jiji.app.fcm.NotificationUtils;
import ng.jiji.app.pages.chatrooms.model.ConversationListResponse;
import ng.jiji.app.service.JijiService;
import ng.jiji.app.storage.dbs.ChatsDBOperable;
import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.bl_entities.chat.ChatRoom;
import ng.jiji.bl_entities.chat.ChatRoomStatus;
import ng.jiji.networking.base.NetworkResponse;

/**
 * Polls recent chat rooms and keeps the highest shown message id in last_shown_chat_id. New chats
 * go to the handler or become system notifications.
 */
public class JobCheckNewMessages extends BaseJob {

    private final Handler handler;
    private final Uri utmLink;

    public JobCheckNewMessages(Context appContext, Uri uri,
                               Handler handler) {
        super(appContext);
        this.handler = handler;
        this.utmLink = uri;
    }

    /**
     * Notifies about unread messages
     * @param appContext context
     * @param manager NotificationManager object retrieved from appContext
     * @param startedFromGCM collapse flag for the first chat notification
     * @param newChatRooms List of new messages
     * @param utmLink UTM link
     */
    public static void notifyUnreadMessages(Context appContext,
                                       NotificationManager manager,
                                       boolean startedFromGCM,
                                       List<ChatRoom> newChatRooms,
                                       Uri utmLink) {

        if (newChatRooms.isEmpty()) {
            return;
        }

        // Only the first notification gets the caller's flag; every later one gets true.
        boolean checkCollapseAll = startedFromGCM;

        for (ChatRoom chatRoom : newChatRooms) {
        	// Each room is guarded separately, so one bad room does not stop the rest.
        	try {
		        Notification note =
				        NotificationUtils.createChatNotification(appContext, chatRoom, checkCollapseAll, utmLink);
		        if (note != null) {
			        // The id is the chat partner's user id, so a newer chat from the same user
			        // replaces that user's notification.
			        int id = chatRoom.getUserId();
			        try {
				        manager.notify(id, note);
						UserEvents.trackEventWithStrictUTMs("push_notify", utmLink, 0);
			        } catch (Exception e) {
				        e.printStackTrace();
			        }
		        }
		        checkCollapseAll = true;
	        } catch (Exception e) {
        		e.printStackTrace();
	        }
        }
    }

    /**
     * Serialises runs on this instance so two runs cannot read the same cursor and notify twice.
     */
    @Override
    public synchronized void run() {
        try {
            ChatPrefs.expireConversationsCache(appContext);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
            long lastShownChatId;
            // The key may have been stored as an int. getLong then throws ClassCastException, and
            // a 0 result is also retried with getInt.
            try {
                lastShownChatId = settings.getLong("last_shown_chat_id", 0);
                if (lastShownChatId == 0) {
                    lastShownChatId = settings.getInt("last_shown_chat_id", 0);
                }
            } catch (Exception e) {
                lastShownChatId = settings.getInt("last_shown_chat_id", 0);
            }

            JijiApp app = JijiApp.app();
            int userId = app.getProfileManager().getJijiUserId();
            NetworkResponse<ConversationListResponse> response = app.getApi()
                    .chatRooms(URL.RECENT_CHAT_ROOMS(),
                            new ConversationListResponse.ConversationListParser(userId));

            if (response == null || !response.isSuccess() || response.getResult() == null) {
                throw new JijiService.HttpException(500);
            }

            List<ChatRoom> chatRooms = response.getResult().getItems();

            // With no rooms, only the unread count is saved.
            if (chatRooms == null || chatRooms.isEmpty()) {
                settings
                        .edit()
                        .putInt("unread_messages_count", response.getResult().getTotalUnreadCount())
                        .apply();
                return;
            }

            List<ChatRoom> newMessages = null;
            // Rooms come newest first, so each is compared with the cursor as this run found it.
            final long shownBefore = lastShownChatId;
            for (ChatRoom chatRoom: chatRooms) {
            	if (!chatRoom.isNew()) continue;
            	try {
		            ChatMessageItem lastMessage = chatRoom.getLastMessage();
		            if (lastMessage.getId() > shownBefore && lastMessage.getFromUserId() != userId) {
		            	// The cursor advances to the highest id, even for messages filtered out just
		            	// below, so those are not reconsidered by a later run.
		            	lastShownChatId = Math.max(lastShownChatId, lastMessage.getId());
		            	// message type 2 and user 1 are not shown as notifications
		            	if (lastMessage.getType() != 2 && chatRoom.getUserId() != 1) {
				            if (newMessages == null) newMessages = new ArrayList<>();
				            newMessages.add(chatRoom);
			            }
		            }
	            } catch (Exception e) {
            		e.printStackTrace();
	            }
            }

            // The unread count and the cursor are written together here.
            if (newMessages != null) {
                settings.edit()
                        .putInt("unread_messages_count", response.getResult().getTotalUnreadCount())
                        .putLong("last_shown_chat_id", lastShownChatId)
                        .apply();

                // Iterates backwards so removals do not shift indices still to be visited. This
                // changes the list from the response.
                for(int i  = chatRooms.size() - 1; i >= 0; i--) {
                    if (chatRooms.get(i).getUserId() == 1) {
                        chatRooms.remove(i);
                    }
                }

                // Rooms are written to the database before the handler or notification sees the
                // new chats.
                new ChatsDBOperable(appContext).write(db -> {
                    db.replaceConversations(chatRooms, ChatRoomStatus.ACTIVE, true);
                    db.markConversationsCacheStateAsExpired(chatRooms);
                });

                // When sendMessage does not throw, the job returns and shows no system
                // notification. Only an exception falls through to the notification path.
                if (handler != null) {
                    try {
                        Message msg = handler.obtainMessage(4, newMessages);
                        handler.sendMessage(msg);
                        return;
                    } catch (Exception e) {
                        JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
                        e.printStackTrace();
                    }
                }

                NotificationManager manager =
                        (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

                notifyUnreadMessages(appContext, manager, false, newMessages, utmLink);
            } else {
                settings
                        .edit()
                        .putInt("unread_messages_count", response.getResult().getTotalUnreadCount())
                        .apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
