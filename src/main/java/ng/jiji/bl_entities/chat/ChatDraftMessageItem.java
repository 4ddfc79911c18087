/*
 * Message item that also carries a JSON object of extra parameters, which the factory and parser
 * fill and the parser writes back out. The copy constructor assigns the source's extraParams
 * reference, so both items share one JSON object and edits through either show in both.
 */
package ng.jiji.bl_entities.chat;

import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatDraftMessageItem extends ChatMessageItem {

    private JSONObject extraParams;


    public ChatDraftMessageItem(int advertId, int toUserId, String message) {
        super(advertId, toUserId, message);
    }

    public ChatDraftMessageItem(long id, int advertId, int userId, int companionId,
                           int type, String message, String subject, long date, long dateSeenRaw,
                           ChatMessageStatus status, String stickerId, JSONArray images, String audioFileUrl) {
        super(id, advertId, userId, companionId, type, message, subject, date, dateSeenRaw, status, stickerId, images, audioFileUrl);
    }

    public ChatDraftMessageItem(ChatDraftMessageItem item) {
        super(item);
        extraParams = item.extraParams;
    }

    void setExtraParams(JSONObject extraParams) {
        this.extraParams = extraParams;
    }

    public JSONObject getExtraParams() {
        return extraParams;
    }

    /**
     * A null value changes nothing; otherwise the extra-params object is created on first use and
     * the value is stored under listing_id, replacing any earlier one. Any exception is printed
     * and swallowed.
     */
    public void setListingId(String value) {
        if (value != null) {
            try {
                if (extraParams == null) {
                    extraParams = new JSONObject();
                }
                extraParams.putOpt("listing_id", value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no extra params exist, otherwise whatever JSON.optString yields for
     * listing_id.
     */
    public String getListingId() {
        return extraParams == null ? null : JSON.optString(extraParams, "listing_id");
    }
}
