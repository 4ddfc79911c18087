/*
 * Contract for running requests in three ways: execute returns the response directly, start
 * reports through a callback or an Android Handler, and prepareTask or createTask return a task
 * object. Overloads that take a URL or tag plus a time limit add caching. The service also turns
 * relative request URLs into absolute ones, prepares requests before sending or retrying, records
 * a reachable backup host, and clears cached entries.
 */
package ng.jiji.networking.builder;

import android.os.Handler;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.requests.BaseNetworkJSONRequest;
import ng.jiji.networking.requests.BaseNetworkRequest;
import ng.jiji.networking.requests.IHeaderHandler;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.networking.tasks.BaseNetworkRequestTask;

public interface IApiHttpService {

    /**
     * The untyped JSON request has its own overloads, reporting through a JSONResponse or a
     * Handler instead of a typed callback.
     */
    JSONResponse execute(BaseNetworkJSONRequest request);
    <Response> NetworkResponse<Response> execute(BaseNetworkRequest<Response> request);
    <Response> NetworkResponse<Response> execute(BaseNetworkRequest<Response> request, String cacheUrl, long maxCacheTimeMillis);

    /**
     * Here the cache key is called a request tag, while execute and createTask call it a cache
     * URL.
     */
    void start(BaseNetworkJSONRequest request, String requestTag, long cacheInterval, Handler handler);
    <Response> void start(BaseNetworkRequest<Response> request, INetworkRequestCallback<Response> callback);
    <Response> void start(BaseNetworkRequest<Response> request, String requestTag, long cacheInterval, INetworkRequestCallback<Response> callback);

    <Response> BaseNetworkRequestTask<Response> prepareTask(BaseNetworkRequest<Response> request, INetworkRequestCallback<Response> callback);
    <Response> BaseNetworkRequestTask<Response> createTask(BaseNetworkRequest<Response> request, Handler handler);
    <Response> BaseNetworkRequestTask<Response> createTask(BaseNetworkRequest<Response> request, String cacheUrl, long cacheTimeout, Handler handler);

    void setReachableBackupHost(String host);
    String getAbsoluteApiUrl(String requestUrl);

    <Response> void prepareRequest(BaseNetworkRequest<Response> request);
    <Response> String prepareRequestForRetry(BaseNetworkRequest<Response> request);

    void clearCache(String url);
    IHeaderHandler getHeaderHandler();
}
