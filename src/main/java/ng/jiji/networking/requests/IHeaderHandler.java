/*
 * Callback contract that receives response headers along with a success flag, and supplies the
 * default headers for outgoing requests.
 */
package ng.jiji.networking.requests;

import java.util.List;

import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.http.HttpHeaderMap;

public interface IHeaderHandler {

    void onResponseHeaders(List<HttpHeader> headers, boolean isSuccess);

    HttpHeaderMap getDefaultRequestHeaders();
}
