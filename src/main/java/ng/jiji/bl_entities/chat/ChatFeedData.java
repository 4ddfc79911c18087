/*
 * Holds one parsed chat feed page from a server response, built on BaseApiResponse. The JSON
 * constructor always reads the show_contacts list, the has_more flag and the messages array. Only
 * in feed mode 1 does it also read conversation info and quick-message suggestions; other modes
 * leave both null. Messages pass through a ChatMessageParser bound to the listing, the other user
 * and the current user, so ownership is judged against myId. Any list may be null when its key is
 * missing, and the suggestion and phone-view lists are also null when empty.
 */
package ng.jiji.bl_entities.chat;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.response.BaseApiResponse;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFeedData extends BaseApiResponse {

    private final ConversationInfo info;
    private final List<ChatMessageSuggestion> chatMessageSuggestions;
    private final List<ChatMessageItem> messages;
    private final List<ChatShowContactsItem> phoneViews;
    private final boolean hasMoreMessages;

    /**
     * Builds a feed without a server response: info and suggestions are null, and hasMoreMessages
     * is always true here.
     */
    public ChatFeedData(List<ChatMessageItem> messages, List<ChatShowContactsItem> contacts) {
        info = null;
        chatMessageSuggestions = null;
        this.messages = messages;
        this.phoneViews = contacts;
        hasMoreMessages = true;
    }

    public ChatFeedData(JSONObject json, int advertId, int userId, int myId, int feedMode) {
        super(json);
        // mode 1: conversation info and quick messages are included
        if (feedMode == 1) {
            this.info = parseInfoFromServer(advertId, userId, json);
            this.chatMessageSuggestions = parseQuickMessagesFromServer(json);
        } else {
            this.info = null;
            this.chatMessageSuggestions = null;
        }
        this.phoneViews = parseShowContactsFromServer(advertId, userId, json);
        // A response without has_more reports no more messages.
        this.hasMoreMessages = json.optBoolean("has_more", false);
        // A missing messages array yields null rather than an empty list, while an empty array
        // yields an empty list.
        JSONArray msgsData = json.optJSONArray("messages");
        if (msgsData != null) {
            ChatMessageParser parser = new ChatMessageParser(advertId, userId, myId);
            messages = parser.parseList(msgsData);
        } else {
            messages = null;
        }
    }

    public ConversationInfo getInfo() {
        return info;
    }

    public List<ChatMessageItem> getMessages() {
        return messages;
    }

    public List<ChatMessageSuggestion> getChatMessageSuggestions() {
        return chatMessageSuggestions;
    }

    public List<ChatShowContactsItem> getPhoneViews() {
        return phoneViews;
    }

    public boolean hasMoreMessages() {
        return hasMoreMessages;
    }

    /**
     * Entries that are not JSON objects are skipped. A missing or empty quick_msgs array returns
     * null, so callers need a null check, not only an emptiness test.
     */
    private List<ChatMessageSuggestion> parseQuickMessagesFromServer(JSONObject json) {
        JSONArray quickMessagesArr = json.optJSONArray("quick_msgs");
        if (quickMessagesArr != null && quickMessagesArr.length() != 0) {
            List<ChatMessageSuggestion> list = new ArrayList<>();
            for (int i = 0; i < quickMessagesArr.length(); i++) {
                JSONObject o = quickMessagesArr.optJSONObject(i);
                if (o != null) {
                    ChatMessageSuggestion item = new ChatMessageSuggestion(o);
                    list.add(item);
                }
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * Reads the other user's name, avatar, phone and status from top-level fields. The color state
     * and its message come from the nested user_response_time object and are null when it is
     * absent.
     */
    private ConversationInfo parseInfoFromServer(int listingId, int userId, JSONObject json) {

        JSONObject otherUserLastSeenColor = json.optJSONObject("user_response_time");

        ConversationInfo chatData = new ConversationInfo(
                listingId, userId,
                JSON.optString(json, "other_user_name"),
                JSON.optString(json, "other_user_avatar_url"),
                JSON.optString(json, "other_user_phone"),
                JSON.optString(json, "other_user_status"),
                otherUserLastSeenColor == null ? null : JSON.optString(otherUserLastSeenColor, "color_state"),
                otherUserLastSeenColor == null ? null : JSON.optString(otherUserLastSeenColor, "message")
        );
        // The timestamp is the local parse time, not a value from the server.
        chatData.lastUpdateDate = System.currentTimeMillis();
        return chatData;
    }

    /**
     * Non-object entries are skipped and a missing date_raw becomes 0. A missing or empty
     * show_contacts array returns null.
     */
    private List<ChatShowContactsItem> parseShowContactsFromServer(int listingId, int userId, JSONObject json) {
        JSONArray showContactsArr = json.optJSONArray("show_contacts");
        if (showContactsArr != null && showContactsArr.length() != 0) {
            List<ChatShowContactsItem> list = new ArrayList<>();
            for (int i = 0; i < showContactsArr.length(); i++) {
                JSONObject o = showContactsArr.optJSONObject(i);
                if (o != null) {
                    ChatShowContactsItem item = new ChatShowContactsItem(
                            o.optLong("date_raw", 0),
                            JSON.optString(o, "text"));
                    list.add(item);
                }
            }
            return list;
        } else {
            return null;
        }
    }

}
