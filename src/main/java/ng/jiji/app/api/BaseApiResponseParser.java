package ng.jiji.app.api;

import java.util.List;

import ng.jiji.bl_entities.response.BaseApiResponse;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;

import org.json.JSONObject;

/**
 * Reads the plain status envelope of an answer.
 */
public class BaseApiResponseParser implements IObjectParser<BaseApiResponse> {

    @Override
    public BaseApiResponse parse(String data, List<HttpHeader> headers) throws Exception {
        return new BaseApiResponse(new JSONObject(data));
    }
}
