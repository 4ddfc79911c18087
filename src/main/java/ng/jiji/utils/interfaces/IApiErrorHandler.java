package ng.jiji.utils.interfaces;

import android.view.View;

import org.json.JSONObject;

/**
 * Shows or otherwise handles an API error. Returns true when the error was handled (or the
 * receiver is gone), false when the caller should handle it itself.
 */
public interface IApiErrorHandler {

    boolean handleError(Status status, JSONObject error);

    /** Like the two-argument form; retry is offered to the user where the error allows it. */
    boolean handleError(Status status, JSONObject error, View.OnClickListener retry);
}
