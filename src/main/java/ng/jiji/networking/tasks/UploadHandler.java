package ng.jiji.networking.tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.http.HttpStatus;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * Receives the messages of an upload task for one upload: progress as it is sent, then the
 * server's answer, or an error when no answer came.
 */
public abstract class UploadHandler<Upload> extends Handler {

    /**
     * arg1 is the progress so far, arg2 its maximum.
     */
    public static final int MSG_UPLOAD_PROGRESS = 7;

    private final Upload upload;

    public UploadHandler(Looper looper, Upload upload) {
        super(looper);
        this.upload = upload;
    }

    public Upload getUpload() {
        return upload;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPLOAD_PROGRESS:
                onUploadProgress(upload, msg.arg1, msg.arg2);
                break;
            case BaseNetworkRequestTask.MSG_NOTIFY_RESULT:
                NetworkResponse<?> response = (NetworkResponse<?>) msg.obj;
                Object result = response.getResult();
                if (result == null && response.getStatusCode() == HttpStatus.NO_CONNECTION) {
                    // nothing was answered: the connection or the upload itself failed
                    onUploadError(upload, false, response.getErrorBody() == null ?
                            null : JSON.optString(response.getErrorBody(), "result"));
                } else {
                    JSONObject data = result instanceof JSONObject ? (JSONObject) result : response.getErrorBody();
                    onRequestFinished(upload, data, response.getStatusCode());
                }
                break;
        }
    }

    protected abstract void onRequestFinished(Upload upload, JSONObject data, int statusCode);

    protected abstract void onUploadProgress(Upload upload, int bytesUploaded, int bytesTotal);

    protected abstract void onUploadError(Upload upload, boolean fatal, String errorMessage);
}
