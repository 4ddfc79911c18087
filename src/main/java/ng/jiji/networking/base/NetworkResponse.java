/*
 * Wraps a network result as either a parsed object or an error status with an optional JSON error
 * body. It also carries a status code and response headers, which callers may set after
 * construction.
 */
package ng.jiji.networking.base;

import java.util.List;

import ng.jiji.networking.http.HttpHeader;
import ng.jiji.utils.interfaces.BaseResponse;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

/**
 * Обобщенный объект ответа сети. Содержит либо распарсенный объект ответа, либо JSON-описание ошибки.
 * @param <TObject> тип распарсенного в случае успеха результата.
 */
public class NetworkResponse<TObject> extends BaseResponse<TObject> {

    private int statusCode;

    private final JSONObject errorBody;
    private List<HttpHeader> responseHeaders;

    public NetworkResponse(TObject responseObject) {
        // A null object counts as an error and gets code 599; a non-null one gets S_OK and 200.
        super(responseObject, responseObject == null ? Status.S_ERROR : Status.S_OK);
        statusCode = responseObject == null ? 599 : 200;
        errorBody = null;
    }

    public NetworkResponse(Status errorStatus, JSONObject errorBody) {
        super(null, errorStatus);
        this.errorBody = errorBody;
        // Every error built this way reports 599 until setStatusCode replaces it.
        statusCode = 599;
    }

    public JSONObject getErrorBody() {
        return errorBody;
    }

    public void setResponseHeaders(List<HttpHeader> headerList){
        responseHeaders = headerList;
    }

    public List<HttpHeader> getResponseHeaders() {
        return responseHeaders;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
