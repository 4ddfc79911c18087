/*
 * Builds a chat room entry from a server JSON object, and asJSON writes it back under the same
 * keys. The constructor reads the user and room flags, then sets the last message: a fixed
 * placeholder when the user is blocked, a ChatMessageItem built from "last_message" when that
 * object is present, and null otherwise. The advert passed in is kept by reference and may be
 * edited here. Equality rests on the other user's id and the advert id.
 */
package ng.jiji.bl_entities.chat;

import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.json.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoom {

    private final int userId;
    private String userName;
    private String userAvatarUrl;
    private boolean isNew;
    private int unreadCount;
    private final boolean isUserBlocked;
    private final boolean isAdvertClosed;
    private String dateCreated;
    private long updateDate;
    public AdItem advert;

    private final ChatMessageItem lastMessage;

    /**
     * json must not be null, since its methods are called directly; advert may be null.
     */
    public ChatRoom(JSONObject json, int myUserId, AdItem advert) {

        userId = json.optInt("user_id", 0);
        userName = JSON.optString(json, "user_name");
        userAvatarUrl = JSON.optString(json, "avatar_url");
        isNew = json.optBoolean("new", false);
        // With no "unread_count" key, a new room counts one unread message and an old room counts
        // zero.
        unreadCount = json.optInt("unread_count", isNew ? 1 : 0);
        isUserBlocked = json.optBoolean("is_blocked", false);
        isAdvertClosed = json.optBoolean("is_closed", false);
        dateCreated = JSON.optString(json, "date_created", "");
        updateDate = DateUtils.conversationDate(dateCreated);
        this.advert = advert;

        // A blocked room gets a placeholder message with id 0, and the advert's title is
        // overwritten. When no advert was given, one with id 0 is created first to hold the title.
        // The advert is the caller's object, so its title changes for every holder of it.
        if (isUserBlocked) {
            lastMessage = new ChatMessageItem(0, 0, "You cannot view messages");
            lastMessage.setIsMine(false);
            if (this.advert == null) {
                this.advert = new AdItem(0L);
            }
            this.advert.setTitle("The user is blocked!");
        } else {
            JSONObject jm = json.optJSONObject("last_message");
            if (jm != null) {
                int userId = jm.optInt("sender_id", 0);
                // seconds, converted to milliseconds
                long date = jm.optLong("date", 0) * 1000;
                // A zero "date", whether missing or 0, falls back to parsing the "date_long"
                // string; if that string is absent too, the date stays 0.
                if (date == 0) {
                    String dLong = JSON.optString(jm, "date_long");
                    if (dLong != null) {
                        date = DateUtils.conversationDate(dLong);
                    }
                }
                long id = jm.optInt("id", 0);
                int advertId = (this.advert == null ? 0 : (int)this.advert.getId());
                // The recipient is whoever did not send. With myUserId 5 and room user 9, sender 9
                // gives recipient 5 and sender 5 gives recipient 9.
                int toUserId = userId != myUserId ? myUserId : this.userId;
                String text = JSON.optString(jm, "text", "");
                // parse is handed DELIVERED as the fallback for a new room and SEEN otherwise.
                ChatMessageStatus messageStatus =
                        ChatMessageStatus.parse(
                                JSON.optString(jm, "status", ""),
                                isNew ? ChatMessageStatus.DELIVERED : ChatMessageStatus.SEEN
                        );
                String stickerId = JSON.optString(jm, "sticker_id");
                String audioUrl = JSON.optString(jm, "audio");

                lastMessage = new ChatMessageItem(
                        id,
                        advertId,
                        userId,
                        toUserId,
                        0,
                        text,
                        null,
                        date,
                        0L,
                        messageStatus,
                        stickerId,
                        null,
                        audioUrl
                );
            }
            else {
                lastMessage = null;
            }
        }
    }

    /**
     * Writes the keys the constructor reads, so the result can be fed back into it; putOpt leaves
     * out null strings instead of writing them.
     */
    public JSONObject asJSON() throws JSONException {

        JSONObject jo = new JSONObject();
        jo.put("user_id", userId);
        jo.put("new", isNew);
        jo.put("is_blocked", isUserBlocked);
        jo.put("is_closed", isAdvertClosed);
        jo.putOpt("date_created", dateCreated);
        jo.putOpt("user_name", userName);
        jo.putOpt("avatar_url", userAvatarUrl);
        jo.put("unread_count", unreadCount);

        // For a blocked room this is the placeholder message; on reload, is_blocked makes the
        // constructor rebuild the placeholder and ignore this object.
        if (lastMessage != null) {

            JSONObject jm = new JSONObject();
            jm.put("sender_id", lastMessage.getFromUserId());
            // Converts back to the seconds the constructor multiplies by 1000: 90000 ms is written
            // as 90.
            jm.put("date", lastMessage.getDateRaw() / 1000);
            jm.putOpt("text", lastMessage.getMessage());
            jm.put("id", lastMessage.getId());
            jm.putOpt("sticker_id", lastMessage.getStickerId());
            jm.putOpt("audio", lastMessage.getAudioFileUrl());
            jm.putOpt("status", lastMessage.getStatus().getName());

            jo.put("last_message", jm);
        }

        return jo;
    }

    public String getDateCreated(){
        return dateCreated;
    }
    public long getUpdateDateLong(){
        return updateDate;
    }

    public boolean isUserBlocked() {
        return isUserBlocked;
    }
    public boolean isAdvertClosed(){
        return isAdvertClosed;
    }
    public boolean isNew() {
        return isNew;
    }

    public int getAdvertId() {
        return advert == null ? 0 : (int)advert.getId();
    }
    public int getUserId() {
        return userId;
    }
    public String getUserName() {
        return userName;
    }
    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }
    public ChatMessageItem getLastMessage() {
        return lastMessage;
    }
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
    public int getUnreadCount() {
        return unreadCount;
    }
    public void setUnreadCount(int count) {
        unreadCount = count;
    }

    @Override
    public boolean equals(Object anotherObject) {
        // The same instance is equal at once. Otherwise two rooms match when they share the other
        // user's id and advert id, and a missing advert counts as advert id 0.
        if (super.equals(anotherObject)) return true;
        if (anotherObject instanceof ChatRoom) {
            final ChatRoom room = (ChatRoom)anotherObject;
            return room.userId == userId
                    && room.getAdvertId() == getAdvertId();
        }
        return false;
    }

    /**
     * Returns 0 when there is no last message.
     */
    public long getLastMessageId() {
        return lastMessage != null ? lastMessage.getId() : 0;
    }

    public String getAdvertStatus() {
        return advert == null ? null : advert.getStatus();
    }
    public String getAdvertTitle() {
        return advert == null ? null : advert.getTitle();
    }
}
