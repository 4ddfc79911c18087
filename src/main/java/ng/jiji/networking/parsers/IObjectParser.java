package ng.jiji.networking.parsers;

import java.util.List;

import ng.jiji.networking.http.HttpHeader;

/**
 * Turns a response body, with the response headers, into the model.
 */
public interface IObjectParser<TModel> {

    TModel parse(String data, List<HttpHeader> headers) throws Exception;
}
