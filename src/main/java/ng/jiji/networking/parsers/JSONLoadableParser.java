package ng.jiji.networking.parsers;

import java.util.List;

import ng.jiji.networking.http.HttpHeader;
import ng.jiji.utils.json.IJSONLoadable;

import org.json.JSONObject;

/**
 * Loads the response JSON into the given object and returns that same object.
 */
public class JSONLoadableParser<TModel extends IJSONLoadable> implements IObjectParser<TModel> {

    private final TModel responseObject;

    public JSONLoadableParser(TModel responseObject) {
        this.responseObject = responseObject;
    }

    @Override
    public TModel parse(String data, List<HttpHeader> headers) throws Exception {
        responseObject.load(new JSONObject(data));
        return responseObject;
    }
}
