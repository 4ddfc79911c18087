package ng.jiji.networking.requests;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import ng.jiji.utils.files.IFileDestination;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request whose response is a JSON object. A top-level array comes as {"data": [...]}, and any
 * other text as {"data": "text"}. With a file destination, the body is written there instead and
 * the result is {"path": destination path}.
 */
public class BaseNetworkJSONRequest extends BaseNetworkRequest<JSONObject> {

    private IFileDestination fileDestination;

    public BaseNetworkJSONRequest(String url) {
        super(url);
    }

    public void setFileDestination(IFileDestination fileDestination) {
        this.fileDestination = fileDestination;
    }

    @Override
    protected JSONObject readResponseObject(HttpURLConnection conn) throws Exception {
        if (fileDestination == null) {
            return super.readResponseObject(conn);
        }
        InputStream in = conn.getInputStream();
        OutputStream out = fileDestination.openOutputStream();
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                if (isCancelled()) {
                    return null;
                }
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
            in.close();
        }
        return new JSONObject().put("path", fileDestination.getPath());
    }

    @Override
    protected JSONObject parseResponse(String responseBody) throws Exception {
        if (isCancelled()) {
            return null;
        }
        String body = responseBody.trim();
        if (body.isEmpty()) {
            return new JSONObject();
        } else if (body.startsWith("{")) {
            return new JSONObject(body);
        } else if (body.startsWith("[")) {
            return new JSONObject().put("data", new JSONArray(body));
        } else {
            if (logger != null) {
                logger.onException(new RuntimeException("Non-json response: " + requestUrl + "\n" + body));
            }
            return new JSONObject().put("data", body);
        }
    }
}
