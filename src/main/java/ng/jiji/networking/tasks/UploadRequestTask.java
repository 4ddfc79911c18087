package ng.jiji.networking.tasks;

import android.os.Handler;

import ng.jiji.networking.builder.IApiHttpService;
import ng.jiji.networking.requests.BaseNetworkJSONRequest;

/**
 * JSON request with files, posting the upload progress (UploadHandler.MSG_UPLOAD_PROGRESS) and then
 * the response to the handler.
 */
public class UploadRequestTask extends JSONNetworkRequestTask {

    public UploadRequestTask(IApiHttpService apiHttpService, BaseNetworkJSONRequest request, Handler resultHandler) {
        super(apiHttpService, request, resultHandler);
        request.setUploadListener((progress, max) -> {
            if (resultHandler != null && !isCancelled()) {
                resultHandler.obtainMessage(UploadHandler.MSG_UPLOAD_PROGRESS, progress, max).sendToTarget();
            }
        });
    }
}
