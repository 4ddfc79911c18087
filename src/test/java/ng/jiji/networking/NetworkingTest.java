package ng.jiji.networking;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.builder.HttpObjectRequest;
import ng.jiji.networking.builder.HttpRequest;
import ng.jiji.networking.builder.IApiHttpService;
import ng.jiji.networking.cache.IUrlCache;
import ng.jiji.networking.cache.NetworkCache;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.http.HttpHeaderMap;
import ng.jiji.networking.parsers.GsonObjectParser;
import ng.jiji.networking.requests.BaseNetworkJSONRequest;
import ng.jiji.networking.requests.BaseNetworkObjectRequest;
import ng.jiji.networking.requests.BaseNetworkRequest;
import ng.jiji.networking.requests.IHeaderHandler;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.networking.tasks.BaseNetworkRequestTask;
import ng.jiji.networking.tasks.CachingNetworkObjectRequestTask;
import ng.jiji.networking.tasks.CachingNetworkRequestTask;
import ng.jiji.networking.tasks.JSONNetworkRequestTask;
import ng.jiji.networking.tasks.ObjectCallbackHandler;
import ng.jiji.networking.tasks.UploadHandler;
import ng.jiji.networking.tasks.UploadObjectRequestTask;
import ng.jiji.networking.tasks.UploadRequestTask;
import ng.jiji.utils.files.IFileSource;
import ng.jiji.utils.interfaces.Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requests through the networking layer's own builders, requests and tasks against a small HTTP
 * server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {

    public static class Ad {
        int id;
        String title;
    }

    private HttpServer server;
    private String base;
    private final AtomicInteger cachedHits = new AtomicInteger();
    private final AtomicReference<String> receivedCookie = new AtomicReference<>();
    private LoopbackService service;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ads/7", ex -> reply(ex, 200, "{\"id\":7,\"title\":\"Bike\"}"));
        server.createContext("/missing", ex -> reply(ex, 404, "{\"result\":\"not found\"}"));
        server.createContext("/login", ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "uid=42; Path=/");
            reply(ex, 200, "{\"status\":\"ok\"}");
        });
        server.createContext("/me", ex -> {
            receivedCookie.set(ex.getRequestHeaders().getFirst("Cookie"));
            reply(ex, 200, "{\"status\":\"ok\"}");
        });
        server.createContext("/cached", ex -> reply(ex, 200, "{\"hits\":" + cachedHits.incrementAndGet() + "}"));
        server.createContext("/upload", ex -> {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean ok = type.startsWith("multipart/form-data")
                    && body.contains("name=\"image\";filename=\"photo.jpg\"")
                    && body.contains(new String(new byte[200_000], StandardCharsets.ISO_8859_1));
            reply(ex, 200, "{\"image_id\":" + (ok ? 5 : -1) + "}");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        NetworkCache cache = new NetworkCache(RuntimeEnvironment.getApplication());
        cache.setAsyncSaveEnabled(false);
        service = new LoopbackService(cache);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void objectRequestDeliversParsedModelToCallback() {
        List<NetworkResponse<Ad>> results = new ArrayList<>();
        HttpObjectRequest.withGsonResponse(Ad.class)
                .url(base + "/ads/7")
                .get()
                .start(service, results::add);

        NetworkResponse<Ad> response = await(results);
        assertEquals(Status.S_OK, response.getStatus());
        assertEquals(7, response.getResult().id);
        assertEquals("Bike", response.getResult().title);
    }

    @Test
    public void httpErrorReachesErrorPathWithItsBody() {
        List<Object[]> results = new ArrayList<>();
        HttpRequest.get(base + "/missing")
                .start(service, (obj, status) -> results.add(new Object[]{obj, status}));

        Object[] result = await(results);
        assertEquals(Status.S_NOT_FOUND, result[1]);
        assertEquals("not found", ((JSONObject) result[0]).optString("result"));
    }

    @Test
    public void connectionFailureReachesErrorPath() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        List<NetworkResponse<Ad>> results = new ArrayList<>();
        HttpObjectRequest.withGsonResponse(Ad.class)
                .url("http://127.0.0.1:" + closedPort + "/ads/7")
                .start(service, results::add);

        NetworkResponse<Ad> response = await(results);
        assertEquals(Status.S_ERROR, response.getStatus());
        assertEquals(599, response.getStatusCode());
        assertNull(response.getResult());
    }

    @Test
    public void cookiesOfOneResponseGoWithTheNextRequest() {
        JSONResponse login = HttpRequest.post(base + "/login", new JSONObject()).execute(service);
        assertEquals(200, login.statusCode);

        HttpRequest.get(base + "/me").header("X-Listing-ID", "l1").execute(service);
        assertEquals("uid=42", receivedCookie.get());
    }

    @Test
    public void multipartUploadReportsProgressThenResult() {
        List<Integer> progress = new ArrayList<>();
        List<JSONObject> results = new ArrayList<>();
        BaseNetworkJSONRequest request = HttpRequest.post(base + "/upload")
                .file("image", new BytesSource("photo.jpg", new byte[200_000]))
                .createRequest();
        UploadHandler<String> handler = new UploadHandler<String>(Looper.getMainLooper(), "task") {
            @Override
            protected void onRequestFinished(String upload, JSONObject data, int statusCode) {
                results.add(data);
            }

            @Override
            protected void onUploadProgress(String upload, int bytesUploaded, int bytesTotal) {
                progress.add(bytesUploaded * 100 / bytesTotal);
            }

            @Override
            protected void onUploadError(String upload, boolean fatal, String errorMessage) {
                results.add(null);
            }
        };
        service.executor.execute(service.createTask(request, handler));

        JSONObject result = await(results);
        assertNotNull(result);
        assertEquals(5, result.optInt("image_id"));
        assertTrue(progress.size() > 2);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
    }

    @Test
    public void repeatedCachedRequestIsAnsweredFromCache() {
        List<JSONObject> results = new ArrayList<>();
        HttpRequest.get(base + "/cached").useCache(60_000L)
                .start(service, (obj, status) -> results.add(obj));
        await(results);
        HttpRequest.get(base + "/cached").useCache(60_000L)
                .start(service, (obj, status) -> results.add(obj));
        awaitSize(results, 2);

        assertEquals(1, cachedHits.get());
        assertEquals(1, results.get(1).optInt("hits"));
    }

    // region helpers

    private static <T> T await(List<T> results) {
        return awaitSize(results, 1);
    }

    private static <T> T awaitSize(List<T> results, int size) {
        long end = System.currentTimeMillis() + 15_000;
        while (results.size() < size && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals(size, results.size());
        return results.get(size - 1);
    }

    private static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
        readAll(ex.getRequestBody());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static class BytesSource implements IFileSource {
        private final String name;
        private final byte[] bytes;

        BytesSource(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }

        @Override
        public String getFileName() {
            return name;
        }

        @Override
        public String getMimeType() {
            return "image/jpeg";
        }

        @Override
        public InputStream openInputStream() {
            return new ByteArrayInputStream(bytes);
        }
    }

    /**
     * Test-only service: runs the layer's tasks on one thread, keeps cookies in memory and picks
     * the task kind the way the app's service does.
     */
    static class LoopbackService implements IApiHttpService {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        private final IUrlCache cache;
        private final HttpHeaderMap cookies = new HttpHeaderMap();
        private final IHeaderHandler headerHandler = new IHeaderHandler() {
            @Override
            public void onResponseHeaders(List<HttpHeader> headers, boolean isSuccess) {
                for (HttpHeader header : headers) {
                    if (header.getKey().equalsIgnoreCase("Set-Cookie")) {
                        String pair = header.getValue().split(";")[0];
                        cookies.put(pair.substring(0, pair.indexOf('=')), pair);
                    }
                }
            }

            @Override
            public HttpHeaderMap getDefaultRequestHeaders() {
                HttpHeaderMap headers = new HttpHeaderMap();
                if (!cookies.isEmpty()) {
                    headers.put("Cookie", String.join(";", cookies.values()));
                }
                return headers;
            }
        };

        LoopbackService(IUrlCache cache) {
            this.cache = cache;
        }

        @Override
        public JSONResponse execute(BaseNetworkJSONRequest request) {
            JSONNetworkRequestTask task = new JSONNetworkRequestTask(this, request, null);
            task.run();
            NetworkResponse<JSONObject> response = task.getResponse();
            JSONResponse out = JSONResponse.withData(response.getResult() != null ? response.getResult() : response.getErrorBody());
            out.statusCode = response.getStatusCode();
            return out;
        }

        @Override
        public <R> NetworkResponse<R> execute(BaseNetworkRequest<R> request) {
            BaseNetworkRequestTask<R> task = createTask(request, null);
            task.run();
            return task.getResponse();
        }

        @Override
        public <R> NetworkResponse<R> execute(BaseNetworkRequest<R> request, String cacheUrl, long maxAge) {
            BaseNetworkRequestTask<R> task = createTask(request, cacheUrl, maxAge, null);
            task.run();
            return task.getResponse();
        }

        @Override
        public void start(BaseNetworkJSONRequest request, String tag, long cacheInterval, Handler handler) {
            executor.execute(createTask(request, tag, cacheInterval, handler));
        }

        @Override
        public <R> void start(BaseNetworkRequest<R> request, INetworkRequestCallback<R> callback) {
            executor.execute(prepareTask(request, callback));
        }

        @Override
        public <R> void start(BaseNetworkRequest<R> request, String tag, long cacheInterval, INetworkRequestCallback<R> callback) {
            executor.execute(createTask(request, tag, cacheInterval, new ObjectCallbackHandler<>(callback)));
        }

        @Override
        public <R> BaseNetworkRequestTask<R> prepareTask(BaseNetworkRequest<R> request, INetworkRequestCallback<R> callback) {
            return createTask(request, new ObjectCallbackHandler<>(callback));
        }

        @Override
        public <R> BaseNetworkRequestTask<R> createTask(BaseNetworkRequest<R> request, Handler handler) {
            return createTask(request, null, 0L, handler);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <R> BaseNetworkRequestTask<R> createTask(BaseNetworkRequest<R> request, String cacheUrl, long cacheTimeout, Handler handler) {
            boolean cached = cacheUrl != null && cacheTimeout > 0;
            if (request instanceof BaseNetworkJSONRequest) {
                BaseNetworkJSONRequest json = (BaseNetworkJSONRequest) request;
                if (request.hasFilesToUpload()) {
                    return (BaseNetworkRequestTask<R>) new UploadRequestTask(this, json, handler);
                }
                return (BaseNetworkRequestTask<R>) (cached
                        ? new CachingNetworkRequestTask(this, cache, json, handler, cacheUrl, cacheTimeout)
                        : new JSONNetworkRequestTask(this, json, handler));
            }
            BaseNetworkObjectRequest<R> object = (BaseNetworkObjectRequest<R>) request;
            if (request.hasFilesToUpload()) {
                return new UploadObjectRequestTask<>(this, object, handler);
            }
            return cached
                    ? new CachingNetworkObjectRequestTask<>(this, cache, object, handler, cacheUrl, cacheTimeout)
                    : new BaseNetworkRequestTask<>(this, request, handler);
        }

        @Override
        public void setReachableBackupHost(String host) {
        }

        @Override
        public String getAbsoluteApiUrl(String requestUrl) {
            return requestUrl;
        }

        @Override
        public <R> void prepareRequest(BaseNetworkRequest<R> request) {
            request.setHeadersHandler(headerHandler);
        }

        @Override
        public <R> String prepareRequestForRetry(BaseNetworkRequest<R> request) {
            return null;
        }

        @Override
        public void clearCache(String url) {
            cache.clearCache(url);
        }

        @Override
        public IHeaderHandler getHeaderHandler() {
            return headerHandler;
        }
    }

    // endregion
}
