package ng.jiji.networking.builder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.networking.base.OnResponse;
import ng.jiji.networking.http.HttpHeaderMap;
import ng.jiji.networking.http.HttpMethod;
import ng.jiji.networking.requests.BaseNetworkJSONRequest;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.networking.tasks.BaseNetworkRequestTask;
import ng.jiji.utils.files.IFileDestination;
import ng.jiji.utils.files.IFileSource;

import org.json.JSONObject;

/**
 * Fluent builder of JSON requests. start runs the request on the service's executor and reports
 * to the callback on the main thread; execute runs it on the calling thread.
 */
public class HttpRequest {

    private String url;
    private final HttpMethod method;
    private final JSONObject params;
    private HttpHeaderMap extraHeaders;
    private Map<String, IFileSource> files;
    private IFileDestination fileDestination;
    private boolean followRedirects = false;
    private boolean useCache = false;
    private long cacheTimeout;

    private HttpRequest(String url, HttpMethod method, JSONObject params) {
        this.url = url;
        this.method = method;
        this.params = params;
    }

    //region Request builder methods

    public static HttpRequest get(String url) {
        return new HttpRequest(url, HttpMethod.GET, null);
    }

    /**
     * The response body is written to the destination; the result is {"path": its path}.
     */
    public static HttpRequest getFile(String url, IFileDestination destination) {
        HttpRequest request = new HttpRequest(url, HttpMethod.GET, null);
        request.fileDestination = destination;
        return request;
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(url, HttpMethod.POST, null);
    }

    /**
     * JSON body; a null body sends an empty POST.
     */
    public static HttpRequest post(String url, JSONObject body) {
        return new HttpRequest(url, HttpMethod.POST, body);
    }

    /**
     * URL-encoded form body.
     */
    public static HttpRequest postAsForm(String url, JSONObject body) {
        return new HttpRequest(url, HttpMethod.POST_FORM, body);
    }

    public static HttpRequest delete(String url, JSONObject body) {
        return new HttpRequest(url, HttpMethod.DELETE, body);
    }

    public HttpRequest file(String key, IFileSource file) {
        if (files == null) {
            files = new HashMap<>();
        }
        files.put(key, file);
        return this;
    }

    public HttpRequest header(String key, String value) {
        if (value == null) return this;
        if (extraHeaders == null) {
            extraHeaders = new HttpHeaderMap();
        }
        extraHeaders.put(key, value);
        return this;
    }

    public HttpRequest followRedirects() {
        followRedirects = true;
        return this;
    }

    /**
     * The answer is kept for cacheTimeout milliseconds under the request URL and started requests
     * are answered from it meanwhile.
     */
    public HttpRequest useCache(long cacheTimeout) {
        useCache = true;
        this.cacheTimeout = cacheTimeout;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    //endregion

    public BaseNetworkJSONRequest createRequest() {
        BaseNetworkJSONRequest request = new BaseNetworkJSONRequest(url);
        if (extraHeaders != null) {
            request.setExtraRequestHeaders(extraHeaders);
        }
        request.setFollowRedirects(followRedirects);
        request.setMethod(method);
        request.setParams(params);
        request.setPostFiles(files);
        request.setFileDestination(fileDestination);
        return request;
    }

    public BaseNetworkJSONRequest start(IApiHttpService backend, OnFinish handler) {
        return start(backend, new ResultHandler(handler, null));
    }

    public BaseNetworkJSONRequest start(IApiHttpService backend, OnResponse handler) {
        return start(backend, new ResultHandler(null, handler));
    }

    private BaseNetworkJSONRequest start(IApiHttpService backend, Handler handler) {
        BaseNetworkJSONRequest request = createRequest();
        backend.start(request, useCache ? request.requestUrl : null, useCache ? cacheTimeout : 0L, handler);
        return request;
    }

    public JSONResponse execute(IApiHttpService backend) {
        return backend.execute(createRequest());
    }

    /**
     * Turns the task's NetworkResponse into the callback's arguments on the main thread: the body
     * on success, else the error body.
     */
    private static class ResultHandler extends Handler {

        private final OnFinish onFinish;
        private final OnResponse onResponse;

        ResultHandler(OnFinish onFinish, OnResponse onResponse) {
            super(Looper.getMainLooper());
            this.onFinish = onFinish;
            this.onResponse = onResponse;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what != BaseNetworkRequestTask.MSG_NOTIFY_RESULT) {
                return;
            }
            NetworkResponse<JSONObject> response = (NetworkResponse<JSONObject>) msg.obj;
            JSONObject data = response.getResult() != null ? response.getResult() : response.getErrorBody();
            if (onFinish != null) {
                onFinish.onFinish(data, response.getStatus());
            }
            if (onResponse != null) {
                JSONResponse out = JSONResponse.withData(data);
                out.statusCode = response.getStatusCode();
                onResponse.onResponse(out);
            }
        }
    }
}
