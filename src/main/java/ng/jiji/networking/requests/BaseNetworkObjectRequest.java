/*
 * Request whose response body is normalised into a JSON object string before being handed to a
 * pluggable object parser. Arrays, plain text and empty bodies are each wrapped or replaced.
 */
package ng.jiji.networking.requests;

import ng.jiji.networking.parsers.IObjectParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseNetworkObjectRequest<ModelT> extends BaseNetworkRequest<ModelT> {

    private final IObjectParser<ModelT> parser;

    public BaseNetworkObjectRequest(String url, IObjectParser<ModelT> modelParser) {
        super(url);
        this.parser = modelParser;
    }

    public IObjectParser<ModelT> getParser() {
        return parser;
    }

    @Override
    protected ModelT parseResponse(final String responseJson) throws Exception {
        // A cancelled request yields null without touching the parser.
        if (isCancelled())
            return null;

        String json;
        // An empty body is logged and parsed as "{}", so the parser still receives an object.
        if (responseJson.isEmpty()) {
            if (logger != null)
                logger.onException(new RuntimeException("Empty response: " + requestUrl));

            json = "{}";
        } else {
            char firstChar = responseJson.charAt(0);
            // A top-level array such as [1,2] becomes {"data":[1,2]}, since the parser always
            // expects an object.
            if (firstChar == '[') {
                json = new JSONObject()
                        .put("data", new JSONArray(responseJson))
                        .toString();

            } else if (!responseJson.startsWith("{")) {
                // Any body not starting with '{' or '[' is logged and wrapped as a string, so "OK"
                // becomes {"data":"OK"}.
                if (logger != null) logger.onException(
                        new RuntimeException("Non-json response: " + requestUrl
                                + "\n" + responseJson));

                // initialize JSON with string
                json = new JSONObject()
                        .put("data", responseJson)
                        .toString();

            } else json = responseJson;
        }

        return parser.parse(json, responseHeaders);
    }

}
