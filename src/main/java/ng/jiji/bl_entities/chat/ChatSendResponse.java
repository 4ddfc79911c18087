/*
 * Reads a send result: the message id defaults to -1, and the "result" text becomes the error
 * unless it is "ok" or the id is positive. For example, message_id 12 with result "fail" leaves
 * the error null.
 */
package ng.jiji.bl_entities.chat;

import ng.jiji.utils.json.IJSONLoadable;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class ChatSendResponse implements IJSONLoadable {

    private int messageId;
    private String error;

    @Override
    public void load(JSONObject json) {
        messageId = json.optInt("message_id", -1);
        error = JSON.optString(json, "result");
        if ("ok".equals(error) || messageId > 0) {
            error = null;
        }
    }

    public int getMessageId() {
        return messageId;
    }
    public String getError() {
        return error;
    }
}
