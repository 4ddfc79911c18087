package ng.jiji.networking.requests;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.http.HttpHeaderMap;
import ng.jiji.networking.http.HttpMethod;
import ng.jiji.networking.http.HttpStatus;
import ng.jiji.utils.files.IFileSource;
import ng.jiji.utils.interfaces.ICancellable;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.streams.Streams;
import ng.jiji.utils.texts.CharEncoding;

import org.json.JSONObject;

/**
 * One HTTP exchange over HttpURLConnection. Subclasses turn the body into ResponseType, and
 * cancellation is checked between steps.
 */
public abstract class BaseNetworkRequest<ResponseType> implements ICancellable {

    // region Fields and Const

    private static final int MAX_RETRY_TIMEOUT = 3 * 1000;
    final int BUFFER_SIZE = 64 * 1024;  // 64Kb
    HttpURLConnection conn;
    int connectTimeout = 30 * 1000;
    private int retryTimeout;
    private HttpHeaderMap extraRequestHeaders;
    List<HttpHeader> responseHeaders;
    private String responseBody;

    private boolean isCanceled = false;
    private JSONObject errorBody;
    private HttpMethod method;
    private JSONObject params;
    private int responseStatus;
    public String requestUrl;
    IHttpLogger logger;
    private IHeaderHandler headersHandler;
    private boolean followRedirects = false;
    private boolean writeRawResponseBody = false;
    private Map<String, IFileSource> postFiles;
    IUploadListener uploadListener;

    //endregion

    BaseNetworkRequest(String requestUrl) {
        this.requestUrl = requestUrl;
        // performNetworkRequest never resets this, so the retry budget is shared by every run of
        // one instance.
        this.retryTimeout = 1 * 100;
        // Getters read 599 until a response arrives.
        this.responseStatus = HttpStatus.NO_CONNECTION;
        this.method = HttpMethod.GET;
    }

    // region Logger
    public interface IHttpLogger {
        default void onRequestStarted(BaseNetworkRequest<?> request, HttpHeaderMap requestHeaders) {
        }

        default void onRequestError(BaseNetworkRequest<?> request) {
        }

        default void onRequestRetried(BaseNetworkRequest<?> request) {
        }

        default void onException(Exception exception) {
            exception.printStackTrace();
        }

        default void onRequestResponse(BaseNetworkRequest<?> request, String responseBody) {
        }
    }

    public void setLogger(IHttpLogger logger) {
        this.logger = logger;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    //endregion

    // region Getters
    public JSONObject getParams() {
        return params;
    }

    public JSONObject getErrorBody() {
        return errorBody;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public HttpURLConnection getConnection() {
        return conn;
    }

    public HttpMethod getMethod() {
        return method;
    }
    //endregion

    //region Setters
    public void setHeadersHandler(IHeaderHandler handler) {
        headersHandler = handler;
    }

    public void setWriteRawResponseBody(boolean writeRawResponseBody) {
        this.writeRawResponseBody = writeRawResponseBody;
    }

    public List<HttpHeader> getResponseHeaders() {
        return responseHeaders;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public void setUploadListener(IUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public void setExtraRequestHeaders(HttpHeaderMap headers) {
        this.extraRequestHeaders = headers;
    }

    public void addRequestHeader(String key, String value) {
        if (extraRequestHeaders == null)
            extraRequestHeaders = new HttpHeaderMap();
        extraRequestHeaders.put(key, value);
    }

    //endregion

    // region Connect

    private HttpURLConnection createHttpConnection() {
        HttpURLConnection conn;
        try {
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            // The read timeout is fixed at 30 s, apart from connectTimeout.
            conn.setReadTimeout(30 * 1000);

            // A null headersHandler throws here; the catch below then returns null and the request
            // ends with status 599. Extras are added into the map the handler returns.
            HttpHeaderMap headers = headersHandler.getDefaultRequestHeaders();
            if (extraRequestHeaders != null)
                headers.putHeaders(extraRequestHeaders);

            for (Map.Entry<String, String> header : headers.entrySet())
                conn.setRequestProperty(header.getKey(), header.getValue());

            if (logger != null)
                logger.onRequestStarted(this, headers);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return conn;
    }

    private List<HttpHeader> readResponseHeaders(HttpURLConnection conn) {
        // read response headers
        String headerKey;
        List<HttpHeader> responseHeaders = new ArrayList<>();
        // Index 0 holds the status line, whose key is null, so reading starts at 1. The loop stops
        // at the first null key.
        for (int i = 1; (headerKey = conn.getHeaderFieldKey(i)) != null; i++) {
            try {
                String headerValue = conn.getHeaderField(i);
                responseHeaders.add(new HttpHeader(headerKey, headerValue));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseHeaders;
    }

    private HttpURLConnection connectAndSendRequest() throws Exception {
        // Kept in the field because MultipartContentWriter writes through request.conn.
        conn = createHttpConnection();
        if (conn == null)
            return null;

        conn.setInstanceFollowRedirects(followRedirects);
        conn.setConnectTimeout(connectTimeout);
        conn.setRequestMethod(method.method());
        conn.setDoInput(true);

        // Multipart is used only when the method allows files and at least one is set. Params then
        // travel as form fields.
        if (method.canPostFiles()
                && postFiles != null
                && !postFiles.isEmpty()) {
            // multipart: params + files
            new MultipartContentWriter(this)
                    .encodeParams(params)
                    .encodeFiles(postFiles)
                    .close();

        } else if (method.canPostParams() && params != null) {
            // plain body: URL-encoded or JSON params
            byte[] data;
            if (method.shouldURLEncodeParams()) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                data = JSON.urlEncodeParams(params).getBytes(CharEncoding.UTF_8);
            } else {
                conn.setRequestProperty("Content-Type", "application/json");
                data = params.toString().getBytes(CharEncoding.UTF_8);
            }
            // Fixed-length streaming sends the body without buffering it, and exactly data.length
            // bytes must be written.
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            conn.setFixedLengthStreamingMode(data.length);
            conn.setDoOutput(true);

            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
        }

        return conn;
    }

    /**
     * Has side effects: for 502, 503 and 504 it sleeps, then multiplies retryTimeout by 5. A 599
     * returns false without calling onRequestError.
     */
    private boolean isHttpStatusForRetry() {
        switch (responseStatus) {
            case HttpStatus.NO_CONNECTION:
                break;
            case HttpStatus.BAD_GATEWAY:
            case HttpStatus.GATEWAY_TIMEOUT:
            case HttpStatus.GATEWAY_ERROR:
                if (retryTimeout < MAX_RETRY_TIMEOUT) {
                    try {
                        Thread.sleep(retryTimeout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    retryTimeout *= 5;
                    return true;
                } else {
                    if (logger != null)
                        logger.onRequestError(this);
                }
                break;
            default:
                if (logger != null)
                    logger.onRequestError(this);
                break;
        }
        return false;
    }

    private String readResponseBody(final HttpURLConnection conn) throws Exception {
        InputStream inputStream = conn.getInputStream();
        int contentLength = conn.getContentLength();
        // An unknown length (-1), one under 15 bytes or one over 5 MB gets a 64 KB start.
        // Otherwise the declared length is used, e.g. 1000 gives a 1000-byte buffer.
        int capacity = (contentLength < 15 || contentLength > 5 * 1024 * 1024)
                ? BUFFER_SIZE
                : Math.max(contentLength, inputStream.available());
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(capacity);

        int readSize;
        byte buffer[] = new byte[Math.min(BUFFER_SIZE, capacity)];
        while ((readSize = inputStream.read(buffer, 0, buffer.length)) >= 0) {
            // Cancellation mid-read marks the status as 500 and drops the partial body.
            if (isCancelled()) {
                responseStatus = HttpStatus.SERVER_ERROR;
                inputStream.close();
                return null;
            } else if (readSize > 0)
                byteStream.write(buffer, 0, readSize);
        }
        byteStream.flush();

        final String responseBody = new String(byteStream.toByteArray(), CharEncoding.UTF_8);
        inputStream.close();
        // The raw body is kept only when writeRawResponseBody is set.
        if (writeRawResponseBody)
            this.responseBody = responseBody;
        return responseBody;
    }

    protected ResponseType readResponseObject(final HttpURLConnection conn) throws Exception {
        final String responseBody = readResponseBody(conn);
        if (isCancelled() || responseBody == null)
            return null;

        if (logger != null) logger.onRequestResponse(this, responseBody);
        return parseResponse(responseBody);
    }

    protected abstract ResponseType parseResponse(String responseBody) throws Exception;

    public int getResponseStatus() {
        return responseStatus;
    }

    /**
     * Always disconnects a non-null conn. Returns null when there is no error stream or reading it
     * fails.
     */
    private String readErrorStreamAndCloseConnection(HttpURLConnection conn) {
        String error = null;
        if (conn != null) {
            try {
                InputStream errorStream = conn.getErrorStream();
                if (errorStream != null) {
                    error = Streams.readInputStream(errorStream);
                    errorStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return error;
    }

    // endregion

    // region ICancelable =====================================================
    //
    @Override
    public void cancel() {
        // Synchronized so a cancel from another thread is seen by the worker thread.
        synchronized (this) {
            isCanceled = true;
        }
    }

    @Override
    public boolean isCancelled() {
        synchronized (this) {
            return isCanceled;
        }
    }

    // endregion
    //
    // region Run Request =====================================================

    public ResponseType performNetworkRequest() {
        // Reset on every run, including each recursive retry.
        responseStatus = HttpStatus.NO_CONNECTION;
        ResponseType response;

        // connect
        HttpURLConnection conn;
        try {
            conn = connectAndSendRequest();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        if (conn == null)
            return null;

        try {
            // read response headers (also in failure)
            responseHeaders = readResponseHeaders(conn);
            responseStatus = conn.getResponseCode();

            if (!HttpStatus.isSuccess(responseStatus)) {
                if (responseHeaders != null)
                    headersHandler.onResponseHeaders(responseHeaders, false);

                try {
                    String errorMessage = readErrorStreamAndCloseConnection(conn);
                    // With no error body it becomes {}, JSON text is parsed, and anything else is
                    // stored under "html".
                    if (errorMessage == null)
                        errorBody = new JSONObject();
                    else if(errorMessage.startsWith("{"))
                        errorBody = new JSONObject(errorMessage);
                    else
                        errorBody = new JSONObject().put("html", errorMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (errorBody == null)
                    errorBody = new JSONObject();

                // Checked before the retry sleep, so a cancelled request does not wait.
                if (isCancelled())
                    return null;

                // A retry is a recursive call, and its result is returned as this call's result.
                if (isHttpStatusForRetry()) {
                    responseHeaders = null;
                    if (logger != null)
                        logger.onRequestRetried(this);
                    return performNetworkRequest();
                }

                return null;
            }

            if (responseHeaders != null)
                headersHandler.onResponseHeaders(responseHeaders, true);
            response = readResponseObject(conn);

            try {
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable th) {
            th.printStackTrace();
            responseHeaders = null;

            readErrorStreamAndCloseConnection(conn);
            return null;
        }

        return response;
    }
    //endregion

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void prepareRetryWithUrl(String retryUrl) {
        // Each call doubles the connect timeout: 30 s, then 60 s, then 120 s.
        this.connectTimeout *= 2;
        this.requestUrl = retryUrl;
    }

    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setPostFiles(Map<String, IFileSource> files) {
        postFiles = files;
    }

    public Map<String, IFileSource> getPostFiles() {
        return postFiles;
    }

    public boolean hasFilesToUpload() {
        return postFiles != null && !postFiles.isEmpty();
    }
}
