package ng.jiji.app.pages.chatrooms.model;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.chat.ChatRoom;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed page of the conversation list. hasMore() is true only while the server reports a further
 * non-empty next_url.
 */
public class ConversationListResponse {

    private final List<ChatRoom> items;
    private final String nextUrl;
    private final int totalUnreadCount;

    private ConversationListResponse(List<ChatRoom> items, String nextUrl, int totalUnreadCount) {
        this.items = items;
        this.nextUrl = nextUrl;
        this.totalUnreadCount = totalUnreadCount;
    }

    public List<ChatRoom> getItems() {
        return items;
    }

    public int getTotalUnreadCount() {
        return totalUnreadCount;
    }

    public boolean hasMore() {
        return nextUrl != null;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    /**
     * Built per request with the current user's id, which is passed on to every parsed ChatRoom.
     */
    public static final class ConversationListParser implements IObjectParser<ConversationListResponse> {

        private final int myUserId;

        public ConversationListParser(int myUserId) {
            this.myUserId = myUserId;
        }

        private List<ChatRoom> parseMessages(JSONArray messagesJson) {
            List<ChatRoom> result = new ArrayList<>();
            // A missing "messages" array gives an empty list, never null.
            if (messagesJson != null) {
                for(int i=0; i<messagesJson.length(); ++i) {
                    ChatRoom item = MessagesConverter.parseChatRoom(messagesJson.optJSONObject(i), myUserId);
                    // Rooms whose user id is 1 are left out of the result.
                    if (item.getUserId() != 1)
                    	result.add(item);
                }
            }
            return result;
        }

        @Override
        public ConversationListResponse parse(String body, List<HttpHeader> headers) throws Exception {
            JSONObject json = new JSONObject(body);
            List<ChatRoom> items = parseMessages(json.optJSONArray("messages"));
            // Paging stops on an empty page even when has_more is true: 0 items with has_more=true
            // still gives a null next url.
            String nextUrl = !items.isEmpty() && json.optBoolean("has_more", false)
                                ? JSON.optString(json, "next_url")
                                : null;
            // an empty next_url means there is no next page
            if (nextUrl != null && nextUrl.isEmpty()) {
                nextUrl = null;
            }
            // A missing count is read as 0.
            int totalUnreadCount = json.optInt("total_unread_count", 0);
            return new ConversationListResponse(items, nextUrl, totalUnreadCount);
        }
    }
}
