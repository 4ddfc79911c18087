package ng.jiji.bl_entities.chat;

import ng.jiji.utils.dates.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status starts as SEEN, so a message built with the short constructor reports isSeen() until the
 * status is changed.
 */
public class ChatMessageItem extends BaseChatItem {

    private long id;
    private int advertId;
    private int fromUserId;
    private int toUserId;
    private boolean isMine;

    private int type;
    private String message;
    private String subject;
    private String dateSeen;
    private String stickerId;
    private String audioFileUrl;
    private JSONArray images;
    private ChatMessageStatus status = ChatMessageStatus.SEEN;

    private String quickMessageType;
    private JSONObject quickMessageFields;


    public ChatMessageItem(int advertId, int toUserId, String message) {
        this.advertId = advertId;
        this.toUserId = toUserId;
        this.message = message;
    }

    public ChatMessageItem(long id, int advertId, int fromUserId, int toUserId,
                           int type, String message, String subject, long date, long dateSeenRaw,
                           ChatMessageStatus status, String stickerId, JSONArray images, String audioFileUrl) {
        this.id = id;
        this.advertId = advertId;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.type = type;
        this.message = message;
        this.dateRaw = date;
        // dateSeen stays null when dateSeenRaw is 0.
        this.dateSeen = dateSeenRaw == 0 ? null :  DateUtils.format(dateSeenRaw, "HH:mm 'on' MMM dd, yyyy");
        this.subject = subject;
        this.status = status;
        this.images = images;
        this.stickerId = stickerId;
        this.audioFileUrl = audioFileUrl;
    }

    public ChatMessageItem(ChatMessageItem item) {
        id = item.id;
        advertId = item.advertId;
        fromUserId = item.fromUserId;
        toUserId = item.toUserId;
        isMine = item.isMine;
        type = item.type;
        message = item.message;
        dateRaw = item.dateRaw;
        dateSeen = item.dateSeen;
        subject = item.subject;
        status = item.status;
        // Images are deep-copied through a string round trip, so changes to the copy's array leave
        // the original alone. A parse failure leaves images null.
        try {
            images = item.images != null ? new JSONArray(item.images.toString()) : null;
        } catch (JSONException e) {
            e.printStackTrace();
            images = null;
        }
        // The quick-message fields object is shared with the source, not copied.
        quickMessageFields = item.quickMessageFields;
        quickMessageType = item.quickMessageType;
        stickerId = item.stickerId;
        audioFileUrl = item.audioFileUrl;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Null-safe equality: two nulls count as equal.
     */
    private boolean sameOrNulls(Object ma, Object mb) {
        if (ma == null) {
            return mb == null;
        } else {
            return ma.equals(mb);
        }
    }

    public ChatMessageItem copy() {
        return new ChatMessageItem(this);
    }

    /**
     * An empty string counts as no message.
     */
    public boolean hasMessage() {
        return message != null && !message.isEmpty();
    }

    public boolean hasImage() {
        return images != null && images.length() > 0;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSending() {
        return ChatMessageStatus.SENDING.equals(status);
    }

    public boolean isError() {
        return ChatMessageStatus.ERROR.equals(status);
    }

    /**
     * Any non-null dateSeen counts as seen, whatever the status.
     */
    public boolean isSeen() {
        return ChatMessageStatus.SEEN.equals(status) || dateSeen != null;
    }

    public int getAdvertId() {
        return advertId;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public int getToUserId() {
        return toUserId;
    }

    public String getSubject() {
        return subject;
    }

    public JSONArray getImages() {
        return images;
    }

    public long getDateCreatedTimestamp() {
        return dateRaw;
    }

    /**
     * Returns 0 when there is no seen date.
     */
    public long getDateSeenTimestamp() {
        return dateSeen != null ? DateUtils.chatTime(dateSeen) : 0;

    }

    public int getType() {
        return type;
    }

    public ChatMessageStatus getStatus() {
        return status;
    }

    public void setQuickMessageType(String type) {
        this.quickMessageType = type;
    }

    public JSONObject getQuickMessageFields() {
        return quickMessageFields;
    }

    public String getQuickMessageType() {
        return quickMessageType;
    }

    public void setQuickMessageFields(JSONObject quickMessageFields) {
        this.quickMessageFields = quickMessageFields;
    }

    public boolean isMine() {
        return isMine;
    }

    @Override
    public long getDateRaw() {
        return dateRaw;
    }

    public void setDate(long dateCreated) {
        this.dateRaw = dateCreated;
    }

    public void setStatus(ChatMessageStatus status) {
        this.status = status;
    }

    public void setDateSeen(String dateSeen) {
        this.dateSeen = dateSeen;
    }

    /**
     * Copies the content and addressing fields. id, dateRaw, status, isMine and the quick-message
     * data are left untouched. Returns whether anything changed.
     */
    public boolean updateWithItem(ChatMessageItem item) {
        boolean updated = false;
        // org.json arrays do not override equals, so a different array instance counts as a change
        // even when its contents are equal.
        if (!sameOrNulls(item.images, images)) {
            images = item.images;
            updated = true;
        }
        if (!sameOrNulls(item.dateSeen, dateSeen)) {
            dateSeen = item.dateSeen;
            updated = true;
        }
        if (!sameOrNulls(item.subject, subject)) {
            subject = item.subject;
            updated = true;
        }
        if (!sameOrNulls(item.message, message)) {
            message = item.message;
            updated = true;
        }
        if (item.type != type) {
            type = item.type;
            updated = true;
        }
        if (item.advertId != advertId) {
            advertId = item.advertId;
            updated = true;
        }
        if (item.fromUserId != fromUserId) {
            fromUserId = item.fromUserId;
            updated = true;
        }
        if (item.toUserId != toUserId) {
            toUserId = item.toUserId;
            updated = true;
        }
        if (!sameOrNulls(item.stickerId, stickerId)) {
            stickerId = item.stickerId;
            updated = true;
        }
        if (!sameOrNulls(item.audioFileUrl, audioFileUrl)) {
            audioFileUrl = item.audioFileUrl;
            updated = true;
        }
        return updated;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * An empty id counts as no sticker.
     */
    public boolean hasSticker() {
        return (stickerId != null && !stickerId.isEmpty());
    }

    public String getStickerId() {
        return stickerId;
    }

    /**
     * An empty url counts as no audio.
     */
    public boolean hasAudio() {
        return (audioFileUrl != null && !audioFileUrl.isEmpty());
    }

    public String getAudioFileUrl() {
        return audioFileUrl;
    }

    public void setIsMine(boolean isMine) {
        this.isMine = isMine;
    }
}
