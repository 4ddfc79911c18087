/*
 * Presents the chat room list for one status folder, combining the model's local cache with paged
 * server loads. loadChatRooms fills the in-memory list from the cache, derives the next page URL
 * from the last cached message id, and syncs with the server when the cache is empty or older than
 * five minutes; loadMoreRemoteChatRooms appends later pages. The isLoading flag and lastRequest
 * are shared by all loads to stop a second remote load from starting while one is pending, and
 * every callback drops its result when the folder filter changed in the meantime. setInitialData
 * must run before present, and saveToRequest writes the folder and paging state back into the page
 * request.
 */
package ng.jiji.app.pages.chatrooms;

import android.content.Context;
import android.content.SharedPreferences;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.api.URL;
import ng.jiji.app.config.ChatPrefs;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.managers.ProfileManager;
import ng.jiji.app.pages.chatrooms.model.ConversationListResponse;
import ng.jiji.app.pages.chatrooms.model.IMessagesModel;
import ng.jiji.app.pages.chatrooms.model.MessagesModel;
import ng.jiji.app.pages.chatrooms.view.IMessagesView;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.chat.ChatRoom;
import ng.jiji.bl_entities.chat.ChatRoomStatus;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.interfaces.ICancellable;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesPresenter extends BasePresenter<IMessagesView>
{

    /**
     * The cache counts as stale once this long has passed since the last successful first-page
     * load for the folder.
     */
    private static final long FORCE_RELOAD_TIMEOUT = TimeUnit.MINUTES.toMillis(5);

    private final Context appContext;

    /**
     * In-memory list in display order; showChatRooms passes this same list to the view.
     */
    private final List<ChatRoom> chatRooms;
    private final IMessagesModel model;
    private ProfileManager profileManager;

    /**
     * Paging state; a null nextPageUrl makes the next loadMoreRemoteChatRooms call fetch the first
     * page.
     */
    private boolean hasMoreRemoteConversations;
    private String nextPageUrl;
    private ChatRoomStatus filterStatus;
    private int myUserId;

    /**
     * Set while a cache or remote load is in progress; synchronizeChatRooms,
     * loadMoreRemoteChatRooms and refreshIfInvalidOrExpired return early while it is true.
     */
    private boolean isLoading;

    /**
     * Kept so that a new loadChatRooms call can cancel the pending remote request.
     */
    private ICancellable lastRequest;

    public MessagesPresenter(IMessagesView view) {
        super(view);
        appContext = view.getApplicationContext();
        chatRooms = new ArrayList<>();
        // The model receives the user id once, here; myUserId is read again in setInitialData.
        model = new MessagesModel(appContext, JijiApp.app().getProfileManager().getJijiUserId());
        profileManager = JijiApp.app().getProfileManager();
    }

    public void setInitialData(PageRequest request) {
        try {
            // The region id field carries the folder ordinal, as written by saveToRequest; an
            // index outside the enum's values, or any failure reading it, falls back to ACTIVE.
            filterStatus = ChatRoomStatus.values()[request.getRegionId()];
        } catch (Exception e) {
            filterStatus = ChatRoomStatus.ACTIVE;
        }

        myUserId = profileManager.getJijiUserId();

        hasMoreRemoteConversations = true;
        // Restores the page URL saved earlier by saveToRequest, so paging can continue where it
        // stopped.
        nextPageUrl = request.getExtraUrl();

        isLoading = false;
    }

    public void present() {
        // Shows the folder header with the stored refresh time before the load starts.
        setFilterStatus(filterStatus);

        loadChatRooms(true);

        // The enable-chat prompt appears only while the view is still active, after the load has
        // been started.
        if (!profileManager.isChatEnabled()) {
            if (isActiveView())
                view.showEnableChatDialog();
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void setFilterStatus(ChatRoomStatus filterStatus) {
        this.filterStatus = filterStatus;

        // A refresh time of 0 means the folder was never loaded successfully, so the header gets
        // null instead of a formatted time.
        long refreshTime = ChatPrefs.getChatsRefreshTime(appContext, filterStatus);
        view.showCurrentSection(
                filterStatus,
                (refreshTime == 0 ? null : DateUtils.niceDayOrTime(refreshTime)),
                false
        );
    }

    public void loadChatRooms(final boolean tryCachedData) {
        view.showLoading(true);
        isLoading = true;

        // Cancels the pending remote request before starting a new load; any exception thrown
        // while cancelling is ignored.
        if (lastRequest != null) {
            try {
                lastRequest.cancel();
                lastRequest = null;
            } catch (Exception ignored) {}
        }

        // Without the cache: the list is emptied on screen and the paging state reset, and
        // isLoading is cleared so the guard in loadMoreRemoteChatRooms lets it fetch the first
        // page, which it does because nextPageUrl is now null.
        if (!tryCachedData) {
            chatRooms.clear();
            showChatRooms();
            nextPageUrl = null;

            hasMoreRemoteConversations = true;
            isLoading = false;
            loadMoreRemoteChatRooms();
            return;
        }

        // Captured so the callback can tell whether the user switched folders while the cache was
        // loading.
        final ChatRoomStatus requestStatus = filterStatus;
        // Read before the cache load, so the staleness check in the callback uses the value from
        // when the request started.
        final long refreshTime = ChatPrefs.getChatsRefreshTime(appContext, filterStatus);

        model.loadChatRoomsFromCache(filterStatus, chatRooms -> {
            // A result for a folder that is no longer selected is discarded.
            if (requestStatus != filterStatus)
                return;

            MessagesPresenter.this.chatRooms.clear();
            if (chatRooms != null) {
                MessagesPresenter.this.chatRooms.addAll(chatRooms);
            }
            if (isActiveView()) {
                showChatRooms();
            }

            nextPageUrl = null;
            // Scans from the end for the last room with a positive last message id and builds the
            // next page URL after it. Example: last message ids 90, 75, 0 give a page after 75. If
            // no room has one, nextPageUrl stays null and the next page load starts from the first
            // page.
            for (int i = MessagesPresenter.this.chatRooms.size() - 1; i >= 0; --i) {
                ChatRoom chatRoom = MessagesPresenter.this.chatRooms.get(i);
                long lastMessageId = chatRoom.getLastMessageId();
                if (lastMessageId > 0) {
                    nextPageUrl = chatRoomsUrl(requestStatus, String.valueOf(lastMessageId));
                    break;
                }
            }

            hasMoreRemoteConversations = true;
            isLoading = false;
            // Syncs when the cache is empty or stale; a refresh time of 0 always counts as stale.
            // Otherwise the spinner is simply hidden.
            if (MessagesPresenter.this.chatRooms.isEmpty() ||
                    System.currentTimeMillis() > (refreshTime + FORCE_RELOAD_TIMEOUT))
            {
                // isLoading was cleared just above, so the guard inside synchronizeChatRooms lets
                // the sync start.
                synchronizeChatRooms();
            }
            else
                view.showLoading(false);
        });
    }

    private void showChatRooms() {
        view.showChatRooms(chatRooms);
    }

    /**
     * Does nothing while a load runs; otherwise syncs only once the folder's refresh time is more
     * than five minutes old.
     */
    public void refreshIfInvalidOrExpired() {
        if (isLoading)
            return;

        long refreshTime = ChatPrefs.getChatsRefreshTime(appContext, filterStatus);
        if (System.currentTimeMillis() > (refreshTime + FORCE_RELOAD_TIMEOUT)) {
            synchronizeChatRooms();
        }
    }

    /**
     * Forces a sync, though synchronizeChatRooms still returns at once while a load is running.
     */
    public void refresh() {
        synchronizeChatRooms();
    }

    public void saveToRequest(PageRequest request) {
        // Stores the folder ordinal in the region id field, which setInitialData reads back.
        request.setRegionId(filterStatus.ordinal());
        request.setCanFetchMore(hasMoreRemoteConversations);
        request.setExtraUrl(nextPageUrl);
    }

    /**
     * SPAM and ARCHIVE map to their folder names and every other status to a null folder; a null
     * afterMessageId requests the first page.
     */
    private String chatRoomsUrl(ChatRoomStatus status, String afterMessageId) {
        String folder = null;
        switch (status) {
            case SPAM:
                folder = "spam";
                break;
            case ARCHIVE:
                folder = "archived";
                break;
            default:
                break;
        }

        return URL.CHATS(folder, afterMessageId);
    }

    /**
     * Reloads the first page and merges it over the current list; any further pages that were
     * already loaded are kept unless the set of first-page rooms changed.
     */
    private void synchronizeChatRooms() {
        if (isLoading) {
            return;
        }

        view.showLoading(true);
        isLoading = true;

        final ChatRoomStatus requestStatus = filterStatus;
        final String url = chatRoomsUrl(requestStatus, null);

        lastRequest = model.loadConversationsRemote(
                url,
                response -> {
                    // A stale callback returns before clearing isLoading or lastRequest.
                    if (requestStatus != filterStatus)
                        return;

                    lastRequest = null;
                    isLoading = false;

                    final long currentTime = System.currentTimeMillis();

                    if (response.isSuccess() && response.getResult() != null) {
                        // The refresh time is stored only on success with a result, so after a
                        // failure the folder still counts as stale.
                        ChatPrefs.setChatsRefreshTime(appContext, filterStatus, currentTime);

                        ConversationListResponse result = (ConversationListResponse) response.getResult();
                        model.saveChatRoomsToCache(result.getItems(), requestStatus, false);

                        if (requestStatus == ChatRoomStatus.ACTIVE) {
                            // The unread total is taken only from the active folder and is stored
                            // as an absolute value, not added.
                            setUnreadCount(result.getTotalUnreadCount(), false);
                        }

                        // When the first page brings a room that was not among the first rows, the
                        // list is cut to the page size and paging restarts from the response.
                        // Example: 40 rooms shown, a 20-room page with one new room, so the list
                        // becomes those 20 and nextPageUrl comes from the response.
                        boolean itemsUpdated = updateOrReplaceItems(result.getItems(), true);
                        if (itemsUpdated) {
                            if (chatRooms.size() > result.getItems().size())
                                chatRooms.subList(result.getItems().size(), chatRooms.size()).clear();

                            hasMoreRemoteConversations = result.hasMore();
                            nextPageUrl = result.getNextUrl();

                            // Only when the server reports neither more pages nor a next URL is
                            // the list known to be complete, so only then is it passed to the
                            // model's truncate step.
                            if (!hasMoreRemoteConversations
                                    && nextPageUrl == null
                                    )
                            {
                                model.truncateChatRooms(chatRooms, requestStatus);
                            }
                        }
                    }

                    if (isActiveView()) {
                        // isLoading is already false here, so this hides the spinner.
                        view.showLoading(isLoading);

                        if (response.isSuccess()) {
                            view.showCurrentSection(
                                    filterStatus,
                                    DateUtils.niceDayOrTime(currentTime),
                                    false
                            );

                            if (chatRooms.isEmpty()) {
                                view.showEmptyState();
                            } else {
                                showChatRooms();
                            }
                        }

                        else if (response.getStatus() == Status.S_ERROR) {
                            // S_ERROR shows a failure header with its error flag and a retry
                            // option; every other failure status goes to the view's generic error
                            // handler.
                            view.showCurrentSection(
                                    filterStatus,
                                    "Failed to load data",
                                    true
                            );
                            view.showErrorRetry();
                        }

                        else {
                            view.handleError(response.getStatus(), response.getErrorBody());
                        }
                    }
                }
        );
    }

    /**
     * Loads the next page, or the first page when nextPageUrl is null; it does nothing while a
     * load runs or once the server has reported no more pages.
     */
    public void loadMoreRemoteChatRooms() {
        if (isLoading || !hasMoreRemoteConversations)
            return;

        view.showLoading(true);
        isLoading = true;

        final ChatRoomStatus requestStatus = filterStatus;

        // For the first page the refresh time is recorded, the list is replaced rather than
        // appended, the cache save is told it is the first page, and the unread total is updated.
        final boolean firstPage = (nextPageUrl == null);
        if (firstPage)
            nextPageUrl = chatRoomsUrl(requestStatus, null);

        lastRequest = model.loadConversationsRemote(
                nextPageUrl,
                response -> {
                    if (requestStatus != filterStatus)
                        return;

                    lastRequest = null;
                    isLoading = false;

                    final long currentTime = System.currentTimeMillis();

                    if (response.isSuccess() && response.getResult() != null) {
                        if (firstPage) {
                            ChatPrefs.setChatsRefreshTime(appContext, filterStatus, currentTime);
                        }

                        ConversationListResponse result = (ConversationListResponse) response.getResult();

                        updateOrReplaceItems(result.getItems(), firstPage);

                        // Later pages that come back empty are not written to the cache.
                        if (firstPage || !result.getItems().isEmpty())
                            model.saveChatRoomsToCache(result.getItems(), requestStatus, firstPage);

                        if (requestStatus == ChatRoomStatus.ACTIVE && firstPage)
                            setUnreadCount(result.getTotalUnreadCount(), false);

                        hasMoreRemoteConversations = result.hasMore();
                        nextPageUrl = result.getNextUrl();

                        if (!hasMoreRemoteConversations
                                && nextPageUrl == null
                                )
                        {
                            model.truncateChatRooms(chatRooms, requestStatus);
                        }
                    }

                    if (isActiveView()) {
                        view.showLoading(isLoading);

                        if (response.isSuccess()) {
                            view.showCurrentSection(
                                    filterStatus,
                                    DateUtils.niceDayOrTime(currentTime),
                                    false
                            );

                            // Only an empty first page shows the empty state; any later page just
                            // redraws the list.
                            if (firstPage && chatRooms.isEmpty())
                                view.showEmptyState();
                            else
                                showChatRooms();
                        }

                        else if (response.getStatus() == Status.S_ERROR) {
                            view.showCurrentSection(
                                    filterStatus,
                                    "Failed to load data",
                                    true
                            );
                            view.showErrorRetry();
                        }

                        else {
                            view.handleError(response.getStatus(), response.getErrorBody());
                        }
                    }
                }
        );
    }

    /**
     * With replaceOld false the items are appended and true is returned. Otherwise a longer result
     * replaces the whole list, and a shorter one overwrites the first n rows and reports true only
     * if some new room was absent from the old first n, as judged by ChatRoom's equals and
     * hashCode. Example: old [A,B,C] and new [B,A] give [B,A,C] and false; new [A,D] gives [A,D,C]
     * and true.
     */
    private boolean updateOrReplaceItems(List<ChatRoom> items, boolean replaceOld) {
        boolean itemsSetChanges = !replaceOld;
        if (!replaceOld) {
            chatRooms.addAll(items);
        } else if (items.size() > chatRooms.size()) {
            chatRooms.clear();
            chatRooms.addAll(items);
            itemsSetChanges = true;
        } else {
            int newItemsCount = items.size();
            Set<ChatRoom> oldItems = new HashSet<>(chatRooms.subList(0, newItemsCount));
            for (int i = 0; i < newItemsCount; i += 1) {
                ChatRoom newItem = items.get(i);
                chatRooms.set(i, newItem);

                if (!itemsSetChanges && !oldItems.contains(newItem)) {
                    itemsSetChanges = true;
                }
            }
        }

        return itemsSetChanges;
    }

    public ChatRoomStatus getStatusFilter() {
        return filterStatus;
    }

    /**
     * In absolute mode the stored count is overwritten only when it differs. In add mode the value
     * is treated as a delta and the sum is clamped at 0, so a stored 5 with a delta of -7 becomes
     * 0; a delta of 0 writes nothing.
     */
    private void setUnreadCount(int totalUnreadCount, boolean shouldAddToExisting) {
        SharedPreferences settings = Prefs.settings(appContext);
        int currentUnread = settings.getInt("unread_messages_count", 0);
        if (!shouldAddToExisting) {

            if (currentUnread != totalUnreadCount) {
                settings.edit().putInt("unread_messages_count", totalUnreadCount).apply();
            }
        } else {
            if (totalUnreadCount != 0) {
                currentUnread += totalUnreadCount;
                currentUnread = Math.max(currentUnread, 0);

                settings.edit().putInt("unread_messages_count", currentUnread).apply();
            }
        }
    }

    public int getMyUserId() {
        return myUserId;
    }

    /**
     * Rooms with a blocked user do not open. Opening a new room clears its new flag and unread
     * count, saves it to the cache, and subtracts its unread messages from the global counter,
     * e.g. 3 unread turn a stored 10 into 7.
     */
    public void openConversation(ChatRoom chatRoom) {
        if (chatRoom.isUserBlocked())
            return;

        PageRequest pageRequest = RequestBuilder.makeAdvertChat(chatRoom, filterStatus);
        if (chatRoom.isNew()) {
            chatRoom.setIsNew(false);
            int unreadCount = chatRoom.getUnreadCount();
            chatRoom.setUnreadCount(0);

            model.saveChatRoom(chatRoom, filterStatus);

            if (unreadCount > 0)
                setUnreadCount(-unreadCount, true);
        }
        view.callbacks().getRouter().open(pageRequest);
    }

    private boolean isActiveView() {
        return (view != null && !view.isFinishing());
    }

    /**
     * Sends a profile edit shaped as {"settings":{"chat_enabled":true}}; it is treated as
     * successful only with status S_OK, a non-null body and a "status" field equal to "ok".
     */
    public void enableChatReceiving() {
        if (!isActiveView())
            return;

        // send edit profile
        JSONObject payload = new JSONObject();
        JSONObject settings = new JSONObject();
        try {
            settings.put("chat_enabled", true);
            payload.put("settings", settings);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        view.showLoading(true);
        JijiApp.app().getApi().profileEdit(payload, (json, status) -> {
            boolean ok = (
                    status == Status.S_OK
                            && json != null
                            && JSON.optString(json, "status", "error").equals("ok")
            );
            if (ok) {
                // The local flag is set before the view check, so it is updated even when the page
                // has already closed.
                profileManager.setChatEnabled(true);
            }

            if (!isActiveView())
                return;

            try {
                view.showLoading(false);

                // A true result means the view already dealt with the error, so nothing more is
                // shown.
                if (view.handleError(status, json)) {
                    return;
                }
                if (json == null) {
                    return;
                }

                if (ok) {
                    view.showInstantMessage(
                            1000,
                            R.string.settings_saved
                    );
                } else {
                    // show any error returned from server -------------------------------
                    try {
                        // Shows the first key of the "result" object and its first message as
                        // "Key: message"; any missing or malformed part falls back to the generic
                        // save-error string.
                        JSONObject errorsObj = json.getJSONObject("result");
                        String key = errorsObj.keys().next();
                        JSONArray messages = errorsObj.getJSONArray(key);
                        view.showInstantMessage(
                                1000,
                                String.format("%s: %s",
                                        TextUtils.capitalizeString(key),
                                        messages.getString(0)
                                )
                        );
                    } catch (Exception e) {
                        view.showInstantMessage(
                                1000,
                                R.string.settings_save_error
                        );
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public ChatRoomStatus getFilterStatus() {
        return filterStatus;
    }

    public void markChatRoomAsArchive(final ChatRoom chatRoom) {
        // On S_OK the cached room is marked archived and the cached conversation lists are
        // invalidated. The room is removed from the screen whenever the view exists and
        // handleError does not report the status as handled.
        model.archiveConversation(chatRoom.getAdvertId(), chatRoom.getUserId(), (json, status) -> {
            if (status == Status.S_OK) {
                model.saveConversationStatus(chatRoom.getAdvertId(), chatRoom.getUserId(), ChatRoomStatus.ARCHIVE);
                model.invalidateConversationsCache();
            }

            if (view != null && !view.handleError(status, json)) {
                view.showInstantMessage(1000, R.string.conversation_archived);

                removeChatRoomsFromCurrentList(Collections.singletonList(chatRoom));
            }
        });
    }

    public void markChatRoomAsSpam(final ChatRoom chatRoom, final boolean spam) {
        // Shared by both the spam and the not-spam request; on S_OK every cached room of that user
        // gets the new spam state.
        OnFinish callback = (json, status) -> {
            if (status == Status.S_OK) {
                model.markCachedUserChatRoomsAsSpam(chatRoom.getUserId(), spam);
                model.invalidateConversationsCache();
            }

            if (view != null && !view.handleError(status, json)) {
                view.showInstantMessage(
                        1000,
                        spam ? R.string.conversation_marked_spam : R.string.conversation_marked_not_spam
                );

                // All rooms from the same user leave the current folder, not just the room that
                // was pressed.
                List<ChatRoom> chatRoomsFromSameUser = Stream
                        .of(chatRooms)
                        .filter(room -> room.getUserId() == chatRoom.getUserId())
                        .toList();
                removeChatRoomsFromCurrentList(chatRoomsFromSameUser);
            }
        };

        if (spam) {
            model.addUserToSpam(chatRoom.getUserId(), callback);
        } else {
            model.removeUserFromSpam(chatRoom.getUserId(), callback);
        }
    }

    /**
     * Removal relies on ChatRoom's equals; the view is then told which rooms were removed.
     */
    private void removeChatRoomsFromCurrentList(final List<ChatRoom> chatRooms) {
        this.chatRooms.removeAll(chatRooms);

        view.showChatRoomsRemoved(chatRooms);
    }
}
