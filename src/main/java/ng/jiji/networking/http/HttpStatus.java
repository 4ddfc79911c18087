/*
 * Status codes used by the networking layer, grouped as real HTTP codes plus client-side codes
 * from 1400 up. Helpers test for success and map error codes onto the app-level Status values.
 */
package ng.jiji.networking.http;

import ng.jiji.utils.interfaces.Status;

public class HttpStatus {
    public static final int SUCCESS = 200;                      // success

    public static final int BAD_PARAMS = 400;                   // bad params given
    public static final int UNAUTHORIZED = 401;                 // user is unauthorised
    public static final int FORBIDDEN = 403;                    // user/device is blocked
    public static final int NOT_FOUND = 404;                    // resource not found

    public static final int CUSTOM_SUSPECTED = 412;             // custom error-code for suspected users

    public static final int UNPROCESSEBLE_ENTITY = 422;

    public static final int SERVER_ERROR = 500;                 // undefined server error
    public static final int BAD_GATEWAY = 502;
    public static final int GATEWAY_TIMEOUT = 503;
    public static final int GATEWAY_ERROR = 504;
    public static final int NO_CONNECTION = 599;                // no response received
    /**
     * Codes from 1400 up lie outside the three-digit HTTP range, so they cannot collide with a
     * status sent by a server.
     */
    public static final int CLIENT_BAD_PARAMS = 1400;           // client-bad-request
    public static final int CLIENT_EXCEPTION = 1500;            // client-exception
    public static final int CLIENT_WARNING = 1600;              // client-warning
    public static final int CLIENT_INTERRUPTED = 1700;          // request/task interrupted midway;


    /**
     * The whole 2xx range counts as success, so 204 passes. Client codes such as 1400 never do.
     */
    public static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }

    /**
     * Only 401, 412, 403 and 404 get a dedicated Status. Every other code, including 500, 599,
     * 1500 and even 200, maps to S_ERROR.
     */
    public static Status apiStatusForErrorCode(int code) {
        switch (code) {
            case UNAUTHORIZED:
                return Status.S_UNAUTHORIZED;
            case CUSTOM_SUSPECTED:
                return Status.S_USER_SUSPECTED;
            case FORBIDDEN:
                return Status.S_USER_BLOCKED;
            case NOT_FOUND:
                return Status.S_NOT_FOUND;
            default:
                return Status.S_ERROR;
        }

    }

}
