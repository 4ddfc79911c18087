package ng.jiji.networking.tasks;

import android.os.Handler;

import ng.jiji.networking.builder.IApiHttpService;
import ng.jiji.networking.requests.BaseNetworkJSONRequest;

import org.json.JSONObject;

/**
 * Runs one JSON request and posts its NetworkResponse to the handler.
 */
public class JSONNetworkRequestTask extends BaseNetworkRequestTask<JSONObject> {

    public JSONNetworkRequestTask(IApiHttpService apiHttpService, BaseNetworkJSONRequest request, Handler resultHandler) {
        super(apiHttpService, request, resultHandler);
    }
}
