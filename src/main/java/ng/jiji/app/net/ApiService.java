/*
 * Carries out HTTP requests for the app by wrapping each request in a task type chosen from its
 * kind: JSON or object, with or without file uploads, cached or not. Tasks run either on a shared
 * thread pool, with results delivered through a Handler or callback, or directly on the calling
 * thread, which then reads the response. prepareRequest gives a request the shared header handler,
 * the current logger and a URL rewritten by the URL preprocessor. The preprocessor also keeps
 * track of backup hosts, which setReachableBackupHost and prepareRequestForRetry use to point a
 * request at another host. The default logger passes failed requests to ApiExceptions according to
 * their status.
 */
package ng.jiji.app.net;

import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.config.ConfigProvider;
import ng.jiji.app.net.cookies.ICookieStore;
import ng.jiji.app.net.requests.DefaultHttpHeaderHandler;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.builder.IApiHttpService;
import ng.jiji.networking.cache.IUrlCache;
import ng.jiji.networking.http.HttpHeaderMap;
import ng.jiji.networking.requests.BaseNetworkJSONRequest;
import ng.jiji.networking.requests.BaseNetworkObjectRequest;
import ng.jiji.networking.requests.BaseNetworkRequest;
import ng.jiji.networking.requests.IHeaderHandler;
import ng.jiji.networking.requests.IUrlPreprocessor;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.networking.tasks.BaseNetworkRequestTask;
import ng.jiji.networking.tasks.CachingNetworkObjectRequestTask;
import ng.jiji.networking.tasks.CachingNetworkRequestTask;
import ng.jiji.networking.tasks.JSONNetworkRequestTask;
import ng.jiji.networking.tasks.ObjectCallbackHandler;
import ng.jiji.networking.tasks.UploadObjectRequestTask;
import ng.jiji.networking.tasks.UploadRequestTask;

import org.json.JSONObject;

@Singleton
public class ApiService implements IApiHttpService {

    private static final String TAG = "networking";
    /**
     * Shared by every ApiService until setLogger replaces it. Only exceptions and request errors
     * are reported; request start and response callbacks do nothing.
     */
    private static final BaseNetworkRequest.IHttpLogger DEFAULT_LOGGER = new BaseNetworkRequest.IHttpLogger() {
        @Override
        public void onException(Exception e) {
            Event event = new Event.NonFatal(e);
            JijiApp.app().getEventsManager().log(event);
        }

        @Override
        public void onRequestStarted(BaseNetworkRequest<?> request, HttpHeaderMap headers) {

        }

        @Override
        public void onRequestError(BaseNetworkRequest<?> request) {
            // Chooses a reporter per status. 502, 503 and 504 fall through to a single reporter,
            // and 599 is deliberately not reported.
            switch (request.getResponseStatus()) {
                case 400:
                    ApiExceptions.http400(request);
                    break;
                case 401:
                    ApiExceptions.http401(request);
                    break;
                case 403:
                    ApiExceptions.http403(request);
                    break;
                case 404:
                    ApiExceptions.http404(request);
                    break;
                case 422:
                    ApiExceptions.http422(request);
                    break;
                case 412:
                    ApiExceptions.http412(request);
                    break;
                case 502:
                case 503:
                case 504:
                    ApiExceptions.http502(request);
                    break;
                case 500:
                    ApiExceptions.http500(request);
                    break;
                case 599:
                    // not reported
                    break;
                case 1400:
                    ApiExceptions.http400client(request);
                    break;
                case 1500:
                    ApiExceptions.http500client(request);
                    break;
                // Any other status, for example 405, becomes a bare non-fatal event with no
                // DataDog entry.
                default:
                    RuntimeException exception = new RuntimeException("HTTP-" + request.getResponseStatus() + ": " + request.requestUrl);
                    Event event = new Event.NonFatal(exception);
                    JijiApp.app().getEventsManager().log(event);
            }
            // Runs after the switch for every status, including 599, so each failure still reaches
            // logcat.
            Log.e(TAG, "http" + "-" + request.getResponseStatus() + " " + request.requestUrl);
        }

        @Override
        public void onRequestResponse(BaseNetworkRequest<?> request, String response) {

        }
    };

    private final IUrlCache cache;
    private final IHeaderHandler headerHandler;
    private final IUrlPreprocessor urlPreprocessor;
    private final ExecutorService executor;
    /**
     * Not final, because setLogger may swap it. prepareRequest copies the current value into each
     * request, so requests prepared earlier keep the logger they were given.
     */
    private BaseNetworkRequest.IHttpLogger logger;

    @Inject
    public ApiService(IUrlCache cache,
                      ICookieStore cookieStore,
                      ConfigProvider config,
                      IUrlPreprocessor urlPreprocessor) {
        int minTasks = 3;
        int maxTasks = 6;

        // Pool sizing example: with 4 processors the core size is max(4, 3) = 4 and the maximum is
        // max(8, 6) = 8; with 2 processors the values are 3 and 6.
        int initialTasks = Math.max(Runtime.getRuntime().availableProcessors(), minTasks);
        int count = Math.max(initialTasks * 2, maxTasks);
        long keepAlive = 60L;

        executor = new ThreadPoolExecutor(initialTasks, count,
                keepAlive, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());

        this.cache = cache;
        // This constructor builds its header handler from the cookie store and config. The other
        // constructor takes a ready-made handler.
        this.headerHandler = new DefaultHttpHeaderHandler(cookieStore, config);
        this.urlPreprocessor = urlPreprocessor;
        this.logger = DEFAULT_LOGGER;
    }

    public ApiService(IUrlCache cache, IHeaderHandler h,
                      ConfigProvider config,
                      IUrlPreprocessor urlPreprocessor) {
        int minTasks = 3;
        int maxTasks = 6;

        int initialTasks = Math.max(Runtime.getRuntime().availableProcessors(), minTasks);
        int count = Math.max(initialTasks * 2, maxTasks);
        long keepAlive = 60L;

        executor = new ThreadPoolExecutor(initialTasks, count,
                keepAlive, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());

        this.cache = cache;
        this.headerHandler = h;
        this.urlPreprocessor = urlPreprocessor;
        this.logger = DEFAULT_LOGGER;
    }

    public void setLogger(BaseNetworkRequest.IHttpLogger logger) {
        this.logger = logger;
    }

    @Override
    public void clearCache(String uniqueKey) {
        cache.clearCache(uniqueKey);
    }

    @Override
    public String getAbsoluteApiUrl(String apiRoute) {
        return ApiPrefs.absoluteApiUrl(apiRoute);
    }

    /**
     * Uses the caching task only when there is a cache key and a lifetime above zero. For example,
     * a lifetime of 0 or a null key gives a plain JSON task that skips the cache.
     */
    @Override
    public void start(BaseNetworkJSONRequest request, String cacheKey, long cacheLifetime, Handler callback) {
        BaseNetworkRequestTask task;
        if (cacheKey != null && cacheLifetime > 0) {
            task = new CachingNetworkRequestTask(this, cache, request, callback, cacheKey, cacheLifetime);
        } else {
            task = new JSONNetworkRequestTask(this, request, callback);
        }
        executor.execute(task);
    }

    @Override
    public <TModel> void start(BaseNetworkRequest<TModel> request, String cacheKey, long cacheLifetime, INetworkRequestCallback<TModel> callback) {
        BaseNetworkRequestTask<TModel> task = createTask(request,
                cacheKey, cacheLifetime,
                callback == null ? null : new ObjectCallbackHandler(callback));
        executor.execute(task);
    }

    @Override
    public <TModel> void start(BaseNetworkRequest<TModel> request, INetworkRequestCallback<TModel> callback) {
        BaseNetworkRequestTask<TModel> task = createTask(request,
                callback == null ? null : new ObjectCallbackHandler(callback));
        executor.execute(task);
    }

    /**
     * Builds the task without running it; the caller decides when and where to run it.
     */
    @Override
    public <TModel> BaseNetworkRequestTask<TModel> prepareTask(BaseNetworkRequest<TModel> request, INetworkRequestCallback<TModel> callback) {
        return createTask(request, callback == null ? null : new ObjectCallbackHandler(callback));
    }

    /**
     * Runs the task synchronously on the calling thread, with no callback, so the result is read
     * from the task once run() returns. Do not call it from a thread that must not block.
     */
    @Override
    public <TModel> NetworkResponse<TModel> execute(BaseNetworkRequest<TModel> request) {
        BaseNetworkRequestTask<TModel> task = createTask(request, null);
        task.run();
        return task.getResponse();
    }

    @Override
    public <TModel> NetworkResponse<TModel> execute(BaseNetworkRequest<TModel> request, String cacheKey, long maxAgeMillis) {
        BaseNetworkRequestTask<TModel> task = createTask(request, cacheKey, maxAgeMillis, null);
        task.run();
        return task.getResponse();
    }

    @Override
    public <ResponseType> void prepareRequest(BaseNetworkRequest<ResponseType> request) {
        request.setHeadersHandler(getHeaderHandler());
        request.setLogger(logger);
        // The preprocessor may return null, which means keep the original URL.
        String requestUrl = urlPreprocessor.prepareRequestUrl(request.getRequestUrl());
        if (requestUrl != null) {
            request.setRequestUrl(requestUrl);
        }
    }

    /**
     * The host is always passed to the preprocessor, null included, but only a non-null host is
     * also reported as a non-fatal event that contains the host.
     */
    @Override
    public void setReachableBackupHost(String reachableHost) {
        urlPreprocessor.setBackupHostReachable(reachableHost);

        if (reachableHost != null) {
            JijiApp.app().getEventsManager().log(
                    new Event.NonFatal(
                            new RuntimeException(
                                    String.format("backup host found: %s", reachableHost)
                            )
                    )
            );
        }
    }

    /**
     * When the preprocessor finds a backup host, the request is pointed at the rewritten full URL
     * and its connect timeout is doubled (for example 10000 becomes 20000), and the host is
     * returned. Null means no backup host was found and the request is left unchanged.
     */
    @Override
    public <ResponseType> String prepareRequestForRetry(BaseNetworkRequest<ResponseType> request) {
        Pair<String, String> url = urlPreprocessor.findBackupHost(request.getRequestUrl());
        if (url != null) {
            String fullUrl = url.first;
            String host = url.second;
            request.setRequestUrl(fullUrl);
            request.setConnectTimeout(request.getConnectTimeout() * 2);
            return host;
        } else {
            return null;
        }
    }

    /**
     * Runs synchronously and uses the parsed result, or the error body if there is no result. A
     * status below 300 with no data is reported as 500; for example, a 200 whose result and error
     * body give no data returns statusCode 500.
     */
    @Override
    public JSONResponse execute(BaseNetworkJSONRequest request) {
        JSONNetworkRequestTask task = new JSONNetworkRequestTask(this, request, null);
        task.run();
        JSONObject data = task.getResponse().getResult();
        JSONResponse out = JSONResponse.withData(data == null ? task.getResponse().getErrorBody() : data);
        out.statusCode = task.getResponse().getStatusCode();
        if (out.data == null && out.statusCode < 300) {
            out.statusCode = 500; //no content returned
        }
        return out;
    }

    /**
     * A JSON request gets an upload task only when it has files and a non-null callback; without a
     * callback it falls back to a plain JSON task. A non-JSON request with files always gets an
     * upload task and must be a BaseNetworkObjectRequest, or the cast fails.
     */
    @Override
    public <ResponseType> BaseNetworkRequestTask<ResponseType> createTask(
            BaseNetworkRequest<ResponseType> request,
            Handler callback) {
        if (request instanceof BaseNetworkJSONRequest) {
            BaseNetworkJSONRequest jsonRequest = (BaseNetworkJSONRequest) request;
            if (request.hasFilesToUpload() && callback != null) {
                return (BaseNetworkRequestTask<ResponseType>) new UploadRequestTask(this, jsonRequest, callback);
            } else {
                return (BaseNetworkRequestTask<ResponseType>) new JSONNetworkRequestTask(this, jsonRequest, callback);
            }
        } else {
            if (request.hasFilesToUpload()) {
                return new UploadObjectRequestTask<>(this, (BaseNetworkObjectRequest<ResponseType>) request, callback);
            } else {
                return new BaseNetworkRequestTask<>(this, request, callback);
            }
        }
    }

    /**
     * The same choice as above, with a caching branch placed after the upload check, so a request
     * with files is never cached. Caching needs a non-null key and maxAgeMillis above zero.
     */
    @Override
    public <ResponseType> BaseNetworkRequestTask<ResponseType> createTask(
            BaseNetworkRequest<ResponseType> request,
            String uniqueKey, long maxAgeMillis,
            Handler callback) {
        if (request instanceof BaseNetworkJSONRequest) {
            BaseNetworkJSONRequest jsonRequest = (BaseNetworkJSONRequest) request;
            if (request.hasFilesToUpload() && callback != null) {
                return (BaseNetworkRequestTask<ResponseType>) new UploadRequestTask(this, jsonRequest, callback);
            } else if (uniqueKey != null && maxAgeMillis > 0L) {
                return (BaseNetworkRequestTask<ResponseType>) new CachingNetworkRequestTask(this, cache, jsonRequest, callback, uniqueKey, maxAgeMillis);
            } else {
                return (BaseNetworkRequestTask<ResponseType>) new JSONNetworkRequestTask(this, jsonRequest, callback);
            }
        } else {
            if (request.hasFilesToUpload()) {
                return new UploadObjectRequestTask<>(this, (BaseNetworkObjectRequest<ResponseType>) request, callback);
            } else if (uniqueKey != null && maxAgeMillis > 0L) {
                return new CachingNetworkObjectRequestTask<>(this, cache, (BaseNetworkObjectRequest<ResponseType>) request, callback, uniqueKey, maxAgeMillis);
            } else {
                return new BaseNetworkRequestTask<>(this, request, callback);
            }
        }
    }

    @Override
    public IHeaderHandler getHeaderHandler() {
        return headerHandler;
    }

}
