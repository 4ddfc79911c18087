package ng.jiji.analytics;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ng.jiji.analytics.events.uploaders.IAnalyticsApi;
import ng.jiji.networking.requests.JSONResponse;

import org.json.JSONObject;

/**
 * Test transport: a backend on a free loopback port that records each posted body and answers
 * with the status set in {@link #status}, and the IAnalyticsApi that posts to it over HTTP.
 */
public final class LoopbackAnalyticsApi implements IAnalyticsApi, AutoCloseable {

    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final List<JSONObject> bodies = new CopyOnWriteArrayList<>();
    public volatile int status = 200;

    private final HttpServer server;

    public LoopbackAnalyticsApi() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                paths.add(exchange.getRequestURI().getPath());
                bodies.add(new JSONObject(read(exchange.getRequestBody())));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private JSONResponse post(String path, JSONObject body) {
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            JSONResponse response = new JSONResponse();
            response.statusCode = connection.getResponseCode();
            InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.data = new JSONObject(read(in));
            return response;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public JSONResponse sendFlagInteractionsBatch(JSONObject body) {
        return post("/events/flags", body);
    }

    @Override
    public JSONResponse sendUserEventsBatch(JSONObject body) {
        return post("/events/user", body);
    }

    @Override
    public JSONResponse sendViewEventsBatch(JSONObject body) {
        return post("/events/view", body);
    }

    @Override
    public JSONResponse sendTagEventsBatch(JSONObject body) {
        return post("/events/tag", body);
    }

    @Override
    public JSONResponse sendDeviceData(JSONObject body) {
        return post("/device", body);
    }

    @Override
    public JSONResponse sendImpressions(JSONObject body) {
        return post("/impressions", body);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
