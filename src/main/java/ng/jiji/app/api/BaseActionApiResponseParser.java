package ng.jiji.app.api;

import java.util.List;

import ng.jiji.bl_entities.response.BaseActionApiResponse;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;

import org.json.JSONObject;

/**
 * Reads the status envelope of the answer to an action request.
 */
public class BaseActionApiResponseParser implements IObjectParser<BaseActionApiResponse> {

    @Override
    public BaseActionApiResponse parse(String data, List<HttpHeader> headers) throws Exception {
        return new BaseActionApiResponse(new JSONObject(data));
    }
}
