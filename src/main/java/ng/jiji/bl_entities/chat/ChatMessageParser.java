/*
 * Converts chat messages between JSON and message items for one listing, the other user and the
 * current user. parse reads server messages and parseDraft reads drafts; toJSON writes the same
 * keys back, plus extra_params for drafts, so the keys on both sides must match. Both readers take
 * the date from date_raw and fall back to the formatted date_created text. They merge a single
 * image_url into the images array and set ownership by comparing the sender with the current user
 * id. The advert id always comes from this parser, never from the message JSON.
 */
package ng.jiji.bl_entities.chat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageParser {

    /**
     * US-locale text of hour and minute, the word on, then abbreviated month, day and year;
     * seconds are dropped, so only date_raw keeps full precision.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("HH:mm 'on' MMM dd, yyyy", Locale.US);
    private final int advertId;
    private final int userId;
    private final int myUserId;

    public ChatMessageParser(int advertId, int userId, int myUserId) {
        this.advertId = advertId;
        this.userId = userId;
        this.myUserId = myUserId;
    }

    /**
     * Unparsable or null text yields 0, the same value as a missing date.
     */
    private long parseDate(String date) {
        try {
            return dateFormat.parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 0 means no date and maps to null, so putOpt leaves the key out.
     */
    private String formatDate(long date) {
        if (date == 0) {
            return null;
        }
        try {
            return dateFormat.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    public ChatMessageItem parse(JSONObject msgJson) {
        // date_created is parsed only when date_raw is missing or 0.
        long dateCreated = msgJson.optLong("date_raw", 0);
        if (dateCreated == 0) {
            String dateCreatedString = JSON.optString(msgJson, "date_created");
            if (dateCreatedString != null) {
                dateCreated = parseDate(dateCreatedString);
            }
        }

        String imageUrl;
        // image_url is appended unless JSON.arrayContains finds it, so images [a] with image_url b
        // becomes [a, b]. The parsed array is changed in place.
        JSONArray images = msgJson.optJSONArray("images");
        imageUrl = JSON.optString(msgJson, "image_url");
        if (imageUrl != null) {
            if (images == null) {
                images = new JSONArray().put(imageUrl);
            } else if (!JSON.arrayContains(images, imageUrl)) {
                images.put(imageUrl);
            }
        }

        ChatMessageItem item = new ChatMessageItem(
                msgJson.optLong("msg_id", 0),
                this.advertId,
                msgJson.optInt("from_user_id", 0),
                msgJson.optInt("to_user_id", 0),
                msgJson.optInt("type", 0),
                JSON.optString(msgJson, "text"),
                JSON.optString(msgJson, "subject"),
                dateCreated,
                0,
                ChatMessageStatus.parse(JSON.optString(msgJson, "status"), ChatMessageStatus.SEEN),
                JSON.optString(msgJson, "sticker_id"),
                images,
                JSON.optString(msgJson, "audio")
        );
        // dateSeenRaw starts at 0 and is then set from the date_seen text.
        item.setDateSeen(JSON.optString(msgJson, "date_seen"));
        item.setIsMine(item.getFromUserId() == this.myUserId);
        return item;
    }

    /**
     * Reads a draft the same way as parse, but a missing or unknown status becomes ERROR, and
     * extra_params is restored; it may be null.
     */
    public ChatDraftMessageItem parseDraft(JSONObject msgJson) {
        long dateCreated = msgJson.optLong("date_raw", 0);
        if (dateCreated == 0) {
            String dateCreatedString = JSON.optString(msgJson, "date_created");
            if (dateCreatedString != null) {
                dateCreated = parseDate(dateCreatedString);
            }
        }

        String imageUrl;
        JSONArray images = msgJson.optJSONArray("images");
        imageUrl = JSON.optString(msgJson, "image_url");
        if (imageUrl != null) {
            if (images == null) {
                images = new JSONArray().put(imageUrl);
            } else if (!JSON.arrayContains(images, imageUrl)) {
                images.put(imageUrl);
            }
        }

        ChatDraftMessageItem item = new ChatDraftMessageItem(
                msgJson.optLong("msg_id", 0),
                this.advertId,
                msgJson.optInt("from_user_id", 0),
                msgJson.optInt("to_user_id", 0),
                msgJson.optInt("type", 0),
                JSON.optString(msgJson, "text"),
                JSON.optString(msgJson, "subject"),
                dateCreated,
                0,
                ChatMessageStatus.parse(JSON.optString(msgJson, "status"), ChatMessageStatus.ERROR),
                JSON.optString(msgJson, "sticker_id"),
                images,
                JSON.optString(msgJson, "audio")
        );
        item.setDateSeen(JSON.optString(msgJson, "date_seen"));
        item.setIsMine(item.getFromUserId() == this.myUserId);

        item.setExtraParams(msgJson.optJSONObject("extra_params"));

        return item;
    }

    /**
     * Writes both date_created text and date_raw, so on reading back the raw value wins. Null
     * values are left out by putOpt. INITIAL is written as an empty slug, which the readers map to
     * their fallback status. Errors are printed and the partial object is returned.
     */
    public JSONObject toJSON(ChatMessageItem item) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg_id", item.getId());
            json.put("from_user_id", item.getFromUserId());
            json.put("to_user_id", item.getToUserId());
            json.put("type", item.getType());
            json.putOpt("text", item.getMessage());
            json.putOpt("subject", item.getSubject());
            json.putOpt("date_created", formatDate(item.getDateCreatedTimestamp()));
            json.putOpt("date_raw", item.getDateCreatedTimestamp());
            json.putOpt("status", item.getStatus().getName());
            json.putOpt("sticker_id", item.getStickerId());
            json.putOpt("images", item.getImages());
            json.putOpt("audio", item.getAudioFileUrl());
            json.putOpt("date_seen", formatDate(item.getDateSeenTimestamp()));

            if (item instanceof ChatDraftMessageItem) {
                json.putOpt("extra_params", ((ChatDraftMessageItem) item).getExtraParams());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Produces one item per array element, in array order.
     */
    public List<ChatMessageItem> parseList(JSONArray jsonMessages) {
        List<ChatMessageItem> messages = new ArrayList<>();
        for (int i = 0; i < jsonMessages.length(); i++) {
            JSONObject msgJson = jsonMessages.optJSONObject(i);
            messages.add(parse(msgJson));
        }
        return messages;
    }
}
