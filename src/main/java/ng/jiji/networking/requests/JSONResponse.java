package ng.jiji.networking.requests;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * Result of a synchronous JSON request: the body (or the error body), the HTTP status code and
 * the server's message, if the body holds one.
 */
public class JSONResponse {

    public JSONObject data;
    public int statusCode;
    public String msg;

    public static JSONResponse withData(JSONObject data) {
        JSONResponse response = new JSONResponse();
        response.data = data;
        response.statusCode = 200;
        response.msg = data == null ? null : JSON.optString(data, "message");
        return response;
    }
}
