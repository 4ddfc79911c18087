/*
 * Fluent builder that collects URL, method, body, files, headers, redirect and cache settings,
 * then turns them into a BaseNetworkObjectRequest that uses the response parser chosen by the
 * static factory. Setters can be called in any order, and later calls overwrite earlier ones,
 * except files and headers, which accumulate. start, createTask and execute each build a fresh
 * request from the current state and hand it to an IApiHttpService, so one builder can launch
 * several requests.
 */
package ng.jiji.networking.builder;

import java.util.HashMap;
import java.util.Map;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.http.HttpHeaderMap;
import ng.jiji.networking.http.HttpMethod;
import ng.jiji.networking.parsers.GsonObjectParser;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.networking.parsers.JSONLoadableParser;
import ng.jiji.networking.requests.BaseNetworkObjectRequest;
import ng.jiji.networking.requests.BaseNetworkRequest;
import ng.jiji.networking.tasks.BaseNetworkRequestTask;
import ng.jiji.utils.files.IFileSource;
import ng.jiji.utils.json.IJSONConverable;
import ng.jiji.utils.json.IJSONLoadable;

import org.json.JSONObject;

public class HttpObjectRequest<Response> {
    private HttpMethod method = HttpMethod.GET;
    private JSONObject postParams;
    private HttpHeaderMap extraHeaders;
    /**
     * Redirects are not followed unless followRedirects() is called.
     */
    private boolean followRedirects = false;

    /**
     * Fixed by the factory method, so the response type cannot change after construction.
     */
    private final IObjectParser<Response> parser;
    private String url;
    private Map<String, IFileSource> files;

    protected HttpObjectRequest(IObjectParser<Response> parser) {
        this.parser = parser;
    }

    //region Request builder methods

    public static <Response> HttpObjectRequest<Response> withCustomParser(IObjectParser<Response> parser) {
        return new HttpObjectRequest<>(parser);
    }

    public static <Response> HttpObjectRequest<Response> withGsonResponse(Class<Response> cls) {
        return new HttpObjectRequest<>(new GsonObjectParser<>(cls));
    }

    public static <Response extends IJSONLoadable> HttpObjectRequest<Response> withResponseObject(Response responseObject) {
        return new HttpObjectRequest<>(new JSONLoadableParser<>(responseObject));
    }

    public HttpObjectRequest<Response> url(String url) {
        this.url = url;
        return this;
    }

    public HttpObjectRequest<Response> get() {
        method = HttpMethod.GET;
        return this;
    }

    /**
     * JSON post request
     */
    public HttpObjectRequest<Response> post(IJSONConverable request) {
        method = HttpMethod.POST;
        // A null converter leaves the body null instead of failing.
        postParams = request == null ? null : request.asJSON();
        return this;
    }

    public HttpObjectRequest<Response> post(JSONObject params) {
        method = HttpMethod.POST;
        postParams = params;
        return this;
    }

    public HttpObjectRequest<Response> post() {
        // The cast selects the JSONObject overload, because a bare null would match both post
        // overloads.
        return post((JSONObject) null);
    }

    /**
     * Uses a distinct form method but shares the same body field, so it replaces any JSON body set
     * earlier.
     */
    public HttpObjectRequest<Response> postForm(JSONObject body) {
        method = HttpMethod.POST_FORM;
        postParams = body;
        return this;
    }

    public HttpObjectRequest<Response> file(String key, IFileSource file) {
        if (files == null){
            files = new HashMap<>();
        }
        // Adding the same key again replaces the earlier file.
        files.put(key, file);
        return this;
    }

    public HttpObjectRequest<Response> files(Map<String, IFileSource> files) {
        if (this.files == null){
            this.files = new HashMap<>();
        }
        // Keys already present are replaced by the incoming map's entries.
        this.files.putAll(files);
        return this;
    }

    public HttpObjectRequest<Response> delete(JSONObject... body) {
        method = HttpMethod.DELETE;
        // Only the first argument is used; with no arguments the request carries no body.
        postParams = body.length > 0 ? body[0] : null;
        return this;
    }

    public HttpObjectRequest<Response> header(String key, String value){
        // A null value is dropped, so optional headers can be passed without a check at the call
        // site.
        if (value == null) return this;
        if (extraHeaders == null){
            extraHeaders = new HttpHeaderMap();
        }
        extraHeaders.put(key, value);
        return this;
    }

    public HttpObjectRequest<Response> followRedirects() {
        followRedirects = true;
        return this;
    }

    //endregion

    public BaseNetworkRequest<Response> start(IApiHttpService backend, INetworkRequestCallback<Response> callback) {
        BaseNetworkRequest<Response> request = createRequest();
        // With caching on, the request's URL serves as the cache tag and cacheTimeout as the time
        // limit; otherwise the service's plain overload is used.
        if (useCache){
            backend.start(request, request.requestUrl, cacheTimeout, callback);
        }else{
            backend.start(request, callback);
        }
        return request;
    }

    public BaseNetworkRequestTask<Response> createTask(IApiHttpService backend, INetworkRequestCallback<Response> callback) {
        BaseNetworkRequest<Response> request = createRequest();
        // prepareTask takes no cache parameters, so useCache settings have no effect on tasks made
        // here.
        return backend.prepareTask(request, callback);
    }

    public NetworkResponse<Response> execute(IApiHttpService backend) {
        BaseNetworkRequest<Response> request = createRequest();
        if (useCache){
            // The request URL serves as the cache URL, and cacheTimeout goes to the parameter the
            // service names maxCacheTimeMillis.
            return backend.execute(request, request.requestUrl, cacheTimeout);
        }else {
            return backend.execute(request);
        }
    }

    private BaseNetworkRequest<Response> createRequest() {
        BaseNetworkRequest<Response> request = new BaseNetworkObjectRequest<>(url, parser);
        // Headers are only attached once at least one has been added, while params and files are
        // passed even when null.
        if (extraHeaders != null){
            request.setExtraRequestHeaders(extraHeaders);
        }
        request.setFollowRedirects(followRedirects);
        request.setMethod(method);
        request.setParams(postParams);
        request.setPostFiles(files);
        return request;
    }

    //region Cache

    private boolean useCache = false;
    /**
     * Read only after useCache has set it; until then the requests skip the cached overloads.
     */
    private long cacheTimeout;

    /**
     * Caching stays on for every later request from this builder, because nothing here turns it
     * off.
     */
    public HttpObjectRequest<Response> useCache(long cacheTimeout) {
        useCache = true;
        this.cacheTimeout = cacheTimeout;
        return this;
    }
    //endregion
}
