package ng.jiji.networking.base;

import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

/**
 * Result of a JSON request on the main thread: the response body on success, the error body
 * otherwise, with the request status.
 */
public interface OnFinish {

    void onFinish(JSONObject obj, Status status);
}
