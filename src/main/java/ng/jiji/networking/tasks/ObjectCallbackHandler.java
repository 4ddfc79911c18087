package ng.jiji.networking.tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

/**
 * Hands the NetworkResponse that a task posts to the callback, on the main thread.
 */
public class ObjectCallbackHandler<ResponseType> extends Handler {

    private final INetworkRequestCallback<ResponseType> callback;

    public ObjectCallbackHandler(INetworkRequestCallback<ResponseType> callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what == BaseNetworkRequestTask.MSG_NOTIFY_RESULT && callback != null) {
            callback.onResult((NetworkResponse<ResponseType>) msg.obj);
        }
    }
}
