/*
 * Chat-room data access: cached conversations live in a local database reached through
 * ChatsDBOperable read and write calls, while server pages and the archive, spam and not-spam
 * actions go through the app's API object, and cache expiry is a preference flag. Cached reads run
 * in an AsyncTask that sorts rooms newest first before handing them to the caller, and writes are
 * passed as lambdas to storage.write. The current user's id is fixed per instance and goes to both
 * the database query and the network parser.
 */
package ng.jiji.app.pages.chatrooms.model;

import android.content.Context;
import android.os.AsyncTask;

import com.google.common.primitives.Longs;

import java.util.Collections;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.config.ChatPrefs;
import ng.jiji.app.storage.dbs.ChatsDBOperable;
import ng.jiji.bl_entities.chat.ChatRoom;
import ng.jiji.bl_entities.chat.ChatRoomStatus;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.networking.base.ResultCallback;
import ng.jiji.utils.interfaces.ICancellable;

public class MessagesModel implements IMessagesModel {

    private final Context appContext;
    private final ChatsDBOperable storage;
	private final int myUserId;
	
	/**
	 * Creates its own ChatsDBOperable over the given context, so each model instance holds a
	 * separate storage object.
	 */
	public MessagesModel(Context appContext, int myUserId) {
        this.appContext = appContext;
		this.myUserId = myUserId;
		this.storage = new ChatsDBOperable(appContext);
    }

	@Override
	public void invalidateConversationsCache() {
		ChatPrefs.expireConversationsCache(appContext);
	}

	@Override
	public void loadChatRoomsFromCache(ChatRoomStatus status, ResultCallback<List<ChatRoom>> callback) {
		new LoadLocalConversationsTask(storage, myUserId, status, callback).execute();
	}

	@Override
	public void saveChatRoom(ChatRoom chatRoom, ChatRoomStatus status) {
		storage.write(db -> db.replaceConversations(Collections.singletonList(chatRoom), status, false));
	}

	@Override
	public ICancellable loadConversationsRemote(String nextUrl, INetworkRequestCallback<ConversationListResponse> callback) {
		return JijiApp.app().getApi().getChatRooms(nextUrl, new ConversationListResponse.ConversationListParser(myUserId), callback);
	}

	@Override
	public void saveChatRoomsToCache(List<ChatRoom> items, ChatRoomStatus status, boolean forceHot) {
		storage.write(db -> db.replaceConversations(items, status, forceHot));
	}

	@Override
	public void truncateChatRooms(List<ChatRoom> items, ChatRoomStatus status) {
		storage.write(db -> db.truncateConversations(items, status));
	}

	@Override
	public void archiveConversation(int itemId, int userId, OnFinish callback) {
		JijiApp.app().getApi().advertChatArchive(itemId, userId, callback);
	}

	@Override
	public void addUserToSpam(int userId, OnFinish callback) {
		JijiApp.app().getApi().advertChatSpamUser(userId, callback);
	}

	@Override
	public void removeUserFromSpam(int userId, OnFinish callback) {
		JijiApp.app().getApi().advertChatNotSpamUser(userId, callback);
	}

	@Override
	public void markCachedUserChatRoomsAsSpam(int userId, boolean forced) {
		// With forced true the user's cached rooms are moved into spam; with false they are moved
		// back out.
		if (forced) {
			storage.write(db -> db.moveConversationsToSpam(userId));
		} else {
			storage.write(db -> db.moveConversationsFromSpam(userId));
		}
	}

	@Override
	public void saveConversationStatus(int itemId, int userId, ChatRoomStatus status) {
		storage.write(db -> db.changeConversationStatus(itemId, userId, status));
	}

	/**
	 * Reads cached rooms off the UI thread in doInBackground and delivers them in onPostExecute,
	 * which Android runs on the main thread, so the callback may touch views.
	 */
	private static class LoadLocalConversationsTask extends AsyncTask<Void, Void, List<ChatRoom>> {
		private final int myUserId;
		private final ChatRoomStatus status;
		private final ResultCallback<List<ChatRoom>> callback;
		private final ChatsDBOperable storage;

		LoadLocalConversationsTask(ChatsDBOperable storage,
								   int myUserId,
								   ChatRoomStatus status,
								   ResultCallback<List<ChatRoom>> callback
		) {
			this.myUserId = myUserId;
			this.status = status;
			this.callback = callback;
			this.storage = storage;
		}

		@Override
		protected List<ChatRoom> doInBackground(Void... voids) {
			List<ChatRoom> list = storage.read(db -> db.allChatRooms(myUserId, status));

			// A null result from storage reaches the callback as is; otherwise rooms are ordered
			// newest first, because comparing chat2 against chat1 reverses the natural order, so
			// update times 100 and 200 come out as 200, 100.
			if (list != null) {
				Collections.sort(list, (chat1, chat2) ->
					Longs.compare(
						chat2.getUpdateDateLong(), chat1.getUpdateDateLong()
					)
				);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<ChatRoom> list) {
			callback.onResult(list);
		}
	}
}
