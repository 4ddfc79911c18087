/*
 * Parses a JSON response body into a fixed model class with Gson, ignoring the response headers.
 */
package ng.jiji.networking.parsers;

import com.google.gson.Gson;

import java.util.List;

import ng.jiji.networking.http.HttpHeader;

public class GsonObjectParser<TModel> implements IObjectParser<TModel> {

    private final Class<TModel> responseType;

    public GsonObjectParser(Class<TModel> responseType) {
        this.responseType = responseType;
    }

    @Override
    public TModel parse(String responseJson, List<HttpHeader> responseHeaders) {
        // A fresh Gson instance is built on every call, and responseHeaders is never read.
        Gson gson = new Gson();
        return gson.fromJson(responseJson, responseType);
    }

}
