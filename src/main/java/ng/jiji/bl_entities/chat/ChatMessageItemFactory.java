/*
 * Creates local outgoing messages for one conversation, each sent from myId to userId on advertId,
 * in the SENDING state and marked as mine. Every create call draws a fresh id and timestamp from
 * counters kept in the factory. It also attaches an extra-params JSON holding the advert id and
 * the content. Calling setLastMessage with the newest known message beforehand keeps local ids and
 * dates after it.
 */
package ng.jiji.bl_entities.chat;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageItemFactory {

    private long lastMessageId;
    private long lastMessageDate;
    private final int userId;
    private final int advertId;
    private final int myId;

    public ChatMessageItemFactory(int userId, int advertId, int myId) {
        this.userId = userId;
        this.advertId = advertId;
        this.myId = myId;
        this.lastMessageId = 0;
        this.lastMessageDate = System.currentTimeMillis();
    }

    /**
     * Sets the id floor at least one million past the given id: server id 500 gives 1000500, so
     * the next draft gets 1000501. Dates move at least 1 ms past the message date. Neither counter
     * ever decreases.
     */
    public void setLastMessage(long messageId, long messageDate) {
        lastMessageId = Math.max(lastMessageId, messageId + 1000000L);
        lastMessageDate = Math.max(lastMessageDate, messageDate + 1L);
    }

    private long generateNewMessageId() {
        return ++lastMessageId;
    }

    /**
     * Uses the wall clock unless it is not past the last date. With a last date of 1000 and a
     * clock of 1000 this returns 1001, so dates stay strictly increasing within one millisecond.
     */
    private long generateNewMessageDate() {
        lastMessageDate = Math.max(System.currentTimeMillis(), lastMessageDate + 1L);
        return lastMessageDate;
    }

    /**
     * Creates a type 0 message with no subject, sticker or audio. images go on the item, while
     * imageUrls go only into extra params and only when non-empty. The quick-message type and
     * fields always go on the item but reach extra params only when a type is given.
     */
    public ChatDraftMessageItem createTextMessage(String message, String quickMessageType, JSONObject quickMessageFields, JSONArray images, JSONArray imageUrls) {

        ChatDraftMessageItem item = new ChatDraftMessageItem(
                generateNewMessageId(),
                this.advertId,
                this.myId,
                this.userId,
                0,
                message,
                null,
                generateNewMessageDate(),
                0,
                ChatMessageStatus.SENDING,
                null,
                images,
                null
        );
        item.setQuickMessageType(quickMessageType);
        item.setQuickMessageFields(quickMessageFields);
        item.setIsMine(true);

        JSONObject extraParams = new JSONObject();
        try {
            extraParams.put("advert_id", advertId);
            extraParams.putOpt("text", message);
            if (quickMessageType != null) {
                extraParams.putOpt("type", quickMessageType);
                extraParams.putOpt("fields", quickMessageFields);
            }
            if (imageUrls != null && imageUrls.length() > 0) {
                extraParams.put("images", imageUrls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a JSON error the item still gets the keys put before the failure.
        item.setExtraParams(extraParams);

        return item;
    }

    /**
     * Creates a sticker draft with no text or images; its extra params carry advert_id and
     * sticker_id.
     */
    public ChatDraftMessageItem createStickerMessage(String stickerId) {
        ChatDraftMessageItem item = new ChatDraftMessageItem(
                generateNewMessageId(),
                this.advertId,
                this.myId,
                this.userId,
                0,
                null,
                null,
                generateNewMessageDate(),
                0,
                ChatMessageStatus.SENDING,
                stickerId,
                null,
                null
        );
        item.setIsMine(true);

        JSONObject extraParams = new JSONObject();
        try {
            extraParams.put("advert_id", advertId);
            extraParams.putOpt("sticker_id", stickerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        item.setExtraParams(extraParams);

        return item;
    }

    /**
     * The URL goes on the item, while audioFile is what extra params carry under audio. A null
     * audioFile leaves that key out.
     */
    public ChatDraftMessageItem createAudioMessage(String audioFileUrl, String audioFile) {
        ChatDraftMessageItem item = new ChatDraftMessageItem(
                generateNewMessageId(),
                this.advertId,
                this.myId,
                this.userId,
                0,
                null,
                null,
                generateNewMessageDate(),
                0,
                ChatMessageStatus.SENDING,
                null,
                null,
                audioFileUrl
        );
        item.setIsMine(true);

        JSONObject extraParams = new JSONObject();
        try {
            extraParams.put("advert_id", advertId);
            extraParams.putOpt("audio", audioFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        item.setExtraParams(extraParams);

        return item;
    }
}
