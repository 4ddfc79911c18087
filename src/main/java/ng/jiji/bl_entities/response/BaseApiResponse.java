package ng.jiji.bl_entities.response;

import ng.jiji.utils.json.IJSONLoadable;

import org.json.JSONObject;

/**
 * The envelope of an API answer: {"status": "ok"|"error", "message": ...}. A missing status reads
 * as "ok".
 */
public class BaseApiResponse implements IJSONLoadable {

    private String status = "ok";
    private String message;

    public BaseApiResponse() {
    }

    public BaseApiResponse(JSONObject json) {
        load(json);
    }

    @Override
    public void load(JSONObject json) {
        if (json == null) {
            return;
        }
        status = json.isNull("status") ? "ok" : json.optString("status", "ok");
        message = json.isNull("message") ? null : json.optString("message", null);
    }

    public boolean isStatusOk() {
        return "ok".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
