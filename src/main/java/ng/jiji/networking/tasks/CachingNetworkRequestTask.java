package ng.jiji.networking.tasks;

import android.os.Handler;

import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.builder.IApiHttpService;
import ng.jiji.networking.cache.IUrlCache;
import ng.jiji.networking.requests.BaseNetworkJSONRequest;
import ng.jiji.networking.requests.BaseNetworkRequest;

import org.json.JSONObject;

/**
 * JSON request answered from the cache while its entry is younger than maxAgeMillis; otherwise it
 * goes to the network and a successful answer is stored under cacheKey.
 */
public class CachingNetworkRequestTask extends JSONNetworkRequestTask {

    private final IUrlCache cache;
    private final String cacheKey;
    private final long maxAgeMillis;

    public CachingNetworkRequestTask(IApiHttpService apiHttpService, IUrlCache cache,
                                     BaseNetworkJSONRequest request, Handler resultHandler,
                                     String cacheKey, long maxAgeMillis) {
        super(apiHttpService, request, resultHandler);
        this.cache = cache;
        this.cacheKey = cacheKey;
        this.maxAgeMillis = maxAgeMillis;
    }

    @Override
    protected NetworkResponse<JSONObject> performRequest(BaseNetworkRequest<JSONObject> request) {
        try {
            JSONObject cached = cache.loadDataFromCache(cacheKey, maxAgeMillis);
            if (cached != null) {
                return new NetworkResponse<>(cached);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        NetworkResponse<JSONObject> response = super.performRequest(request);
        if (response.getResult() != null && !request.isCancelled()) {
            try {
                cache.saveDataToCache(response.getResult(), cacheKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }
}
