package ng.jiji.networking.tasks;

import android.os.Handler;

import java.util.ArrayList;

import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.builder.IApiHttpService;
import ng.jiji.networking.cache.IUrlCache;
import ng.jiji.networking.requests.BaseNetworkObjectRequest;
import ng.jiji.networking.requests.BaseNetworkRequest;

/**
 * Object request answered from the cached response body, parsed again, while the entry is younger
 * than maxAgeMillis; otherwise it goes to the network and the raw body of a successful answer is
 * stored under cacheKey.
 */
public class CachingNetworkObjectRequestTask<ResponseType> extends BaseNetworkRequestTask<ResponseType> {

    private final IUrlCache cache;
    private final String cacheKey;
    private final long maxAgeMillis;

    public CachingNetworkObjectRequestTask(IApiHttpService apiHttpService, IUrlCache cache,
                                           BaseNetworkObjectRequest<ResponseType> request, Handler resultHandler,
                                           String cacheKey, long maxAgeMillis) {
        super(apiHttpService, request, resultHandler);
        this.cache = cache;
        this.cacheKey = cacheKey;
        this.maxAgeMillis = maxAgeMillis;
    }

    @Override
    protected NetworkResponse<ResponseType> performRequest(BaseNetworkRequest<ResponseType> request) {
        BaseNetworkObjectRequest<ResponseType> objectRequest = (BaseNetworkObjectRequest<ResponseType>) request;
        try {
            String cached = cache.loadStringFromCache(cacheKey, maxAgeMillis);
            if (cached != null && !cached.isEmpty()) {
                ResponseType result = objectRequest.getParser().parse(cached, new ArrayList<>());
                if (result != null) {
                    return new NetworkResponse<>(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.setWriteRawResponseBody(true);
        NetworkResponse<ResponseType> response = super.performRequest(request);
        if (response.getResult() != null && !request.isCancelled()) {
            try {
                cache.saveStringToCache(request.getResponseBody(), cacheKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }
}
