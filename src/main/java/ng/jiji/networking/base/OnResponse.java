package ng.jiji.networking.base;

import ng.jiji.networking.requests.JSONResponse;

/**
 * Result of a JSON request on the main thread, with its HTTP status code.
 */
public interface OnResponse {

    void onResponse(JSONResponse response);
}
